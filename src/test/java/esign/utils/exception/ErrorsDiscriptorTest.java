/*
 * Checks how ErrorsDiscriptor entries build BusinessException: codes, formatting of templates with
 * arguments, kept causes, and codes and messages supplied by the caller.
 */
package esign.utils.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ErrorsDiscriptorTest {

	@Test
	public void formatsTheTemplateWithArgs() {
		BusinessException e = ErrorsDiscriptor.FileNotExist.e("a.pdf");
		assertEquals(200007, e.getCode());
		assertEquals("文件不存在:a.pdf", e.getMessage());
		assertEquals("外部服务网络错误:404", ErrorsDiscriptor.ExternalServiceNetwork.e(404).getMessage());
		assertEquals("OSS-Key不应为空", ErrorsDiscriptor.EmptyOssKey.e().getMessage());
	}

	@Test
	public void keepsTheCause() {
		Exception cause = new IllegalStateException("io");
		// With a cause and no arguments the template comes back raw, %s included, because
		// getMessage formats only when arguments exist.
		BusinessException plain = ErrorsDiscriptor.FileNotExist.e(cause);
		assertSame(cause, plain.getCause());
		assertEquals("文件不存在:%s", plain.getMessage());
		BusinessException formatted = ErrorsDiscriptor.FileNotExist.e(cause, "b.pdf");
		assertSame(cause, formatted.getCause());
		assertEquals("文件不存在:b.pdf", formatted.getMessage());
	}

	@Test
	public void givenCodeAndMessageWin() {
		// Here the passed code and text replace the entry's own, as both assertions require.
		BusinessException e = ErrorsDiscriptor.ExternalServiceTaken.e(1000081, "错误的URL格式");
		assertEquals(1000081, e.getCode());
		assertEquals("错误的URL格式", e.getMessage());
		// direct builds an exception from a bare code and message and attaches no cause.
		BusinessException direct = ErrorsDiscriptor.direct(42, "自定义");
		assertEquals(42, direct.getCode());
		assertEquals("自定义", direct.getMessage());
		assertNull(direct.getCause());
	}
}
