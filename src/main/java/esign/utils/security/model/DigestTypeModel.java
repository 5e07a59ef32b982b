/*
 * Names the digest algorithms callers pick, one per DigestProivder constant.
 */
package esign.utils.security.model;

/**
 * 消息摘要算法类型
 * */
public enum DigestTypeModel {
	MD5,
	SHA1,
	SHA256,
}
