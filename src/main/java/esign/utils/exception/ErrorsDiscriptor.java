/*
 * Catalogue of server error constants, each pairing an integer code with a Chinese message, some
 * of which are templates with %s or %d placeholders. The constants act as factories: the e
 * overloads build a BusinessException and stamp it with the constant's code and message through
 * the private helper. The static direct method and e(int, String) let callers supply their own
 * code and text instead. Codes are not unique across constants, so a code alone cannot be mapped
 * back to a single constant.
 */
package esign.utils.exception;

/**
 * 服务器错误编码
 */
public enum ErrorsDiscriptor {
	/**
	 * Code 0 marks success and Unknown at the end uses -1, so both sit outside the positive values
	 * used by every other constant.
	 */
	Success(0,"成功"),
	INVALID_FORMAT(10001,"数据格式异常"),
	PARAM_NULLPOINT(2008,"参数不能为空"),
	NAME_EXIST(4007,"名称已存在"),
	AccountIsExist(1006,"账户已经存在"),
	AccountIsNotExist(5010,"账户信息不存在"),
	ProjectInvalidateError(5007,"接口调用者身份验证失败"),
	TokenExpired(5005,"token已经超时"),
	TokenEquipInvalid(2022,"设备无效"),
	TokenEmpty(5001,"token必填"),
	EquipIdEmpty(5008,"设备标识必填"),
	TokenNotExistInDB(5004,"token不存在"),
	/**
	 * Shares code 5004 and the same message with TokenNotExistInDB, so clients see identical
	 * errors for both; only the constant chosen on the server differs.
	 */
	TokenNotExistInOCS(5004,"token不存在"),
	CanNotGetClientIP(5014,"无法获取客户端ip地址"),
	ClientIPIllegal(5015,"客户端地址非法，被禁止访问"),
	NoWhiteIPConfig(5013,"接口调用方尚未配置ip白名单，请联系示例平台管理员配置"),
	AccessDenied(5006,"无权访问"),

	DefaultApplicationNotExist(1013,"默认服务器证书不存在"),
	IdcardError(1061,"身份证格式错误"),
	LegalNameNull(1063,"法人姓名必填"),
	LegalIdcardNull(1064,"法人身份证必填"),
	LegalIdcardError(1062,"法人身份证格式错误"),
	AgentNameNull(1066,"代理人姓名必填"),
	AgentIdcardNull(1067,"代理人身份证必填"),
	AgentIdcardError(1065,"代理人身份证格式错误"),
	OrganCodeError(1060,"组织机构代码格式错误"),
	CertPurposeConflict(2050,"证书类型冲突"),
	CertBuildFailed(2026,"创建证书失败"),

	MobileMessageFailed(10003,"短信发送失败"),

	InvalidOrgancodeType(10007,"组织机构证件类型异常"),
	InvalidMobileError(1068,"手机号格式不正确"),

	SigndocNotExist(50000,"签署文档不存在"),
	/*用户认证登陆*/
	ServiceFailed(100000,"登录认证时发生内部错误"),
	LoginMismatch(100001,"您使用的登陆用户与签署用户不一致"),
	LoginRnstatus(100002,"您当前的账号实名状态存在异常"),

	/*PDF文档*/
	DigestMismatch(150000,"源数据非法,必须是%s"),

	/*GeneralError*/
	Verify(200001,"验证失败"),
	SignNoSeal(200002,"没有签名印章"),
	/**
	 * The message is kept as the raw template. The e overloads pass arguments to the
	 * BusinessException constructor and never format the text in this enum, so any substitution of
	 * %d happens outside it, if at all.
	 */
	PdfSign(200003,"PDF签名失败: %d"),
	SignedFileSave(200004,"保存签名文档失败"),
	SealFormat(200005,"异常印章格式"),
	KeyNotExist(200006,"关键字不存在"),
	FileNotExist(200007,"文件不存在:%s"),
	UrlAuthority(200008,"没有权限调用此接口:%s"),
	UploadOss(200009,"上传到OSS失败:%d"),
	EmptyOssKey(200010,"OSS-Key不应为空"),
	OssServer(200011,"OSS服务器异常"),
	FileStream(200012,"异常的文件流"),
	FileCreateError(200013,"文件创建失败:%s"),
	UpdateMenuParamError(200031,"更新菜单参数错误"),
	FindMenuElementError(200032,"查找菜单信息失败"),
	SaveMenuError(200033,"保存菜单信息失败"),
	DeleteMenuError(200034,"删除菜单失败"),
	MenuHtmlIDaleayExist(200035,"菜单ID已存在,请更改后重试"),
	SaveMgmtRolesFail(200036,"保存角色信息失败"),
	DeleteMgmtRolesFail(200037,"删除角色信息失败,检查是否有角色关联"),
	SaveMgmtUserFail(200038,"保存账户信息失败"),
	DeleteMgmtUserFail(200039,"删除账户信息失败"),
	FindMgmtUserFail(200040,"查找账户信息失败"),
	FindMgmtRoleFail(200041,"查找角色信息失败"),
	deleteMgmtUserRoleFail(200042,"删除账户角色关联信息失败"),
	SaveMgmtUserRoleFail(200043,"保存账户角色关联信息失败"),
	MgmtUserExist(200044,"账户已存在"),
	MgmtServiceExist(200045,"业务ID已存在"),
	PasswordNotCorrect(200046,"原密码错误"),
	MgmtServiceNotExist(200047,"业务ID不存在"),
	LoginInvlidate(200048,"登录失效"),
	PersonAreaIllegal(200050,"用户或企业法人归属地非法"),
	ParamError(1016,"参数异常"),
	OrganRegUserTypeIllegal(200051,"注册类型不合法"),
	AgentNameOrIdNoEmpty(200052,"代理人注册时，代理人姓名和身份证号不能为空"),
	LegalNameOrIdNoEmpty(200053,"法人注册时，法人姓名和身份证号不能为空"),
	OrgancodeOrSocialFormatError(200054,"组织机构代码证或社会统一信用代码格式错误"),

	TsaValidateFailed(200055,"时间戳服务响应验证失败,错误码:%d"),
	TsaStampTokenUnexist(200056,"时间戳服务令牌不存在"),
	TsaUrlsNotConfig(200057,"时间戳服务器未配置"),
	TsaRequestLimit(200058,"获取时间戳失败"),
	TsaPackageInvalid(200059,"时间戳格式异常"),
	NotExistTsaRecord(200060,"时间戳记录不存在"),
	TsaBillingFail(200061,"时间戳计费失败"),

	/*加密服务*/
	InvalidCipherAlgorithm(200100,"加密服务算法异常"),
	InvalidCipherKey(200101,"加密密钥异常"),
	FailureCipherEncryption(200102,"加密失败"),
	/**
	 * Uses 200102 like FailureCipherEncryption, so callers that must tell the two apart have to
	 * compare the constant or the message, not the code.
	 */
	FailureCipherDecryption(200102,"解密失败"),
	FailureCipherSign(200103,"签名失败"),
	FailureCipherVerify(200104,"验证失败"),
	NoconfSystemAccessControlKey(200105,"系统访问密钥未配置"),
	NoconfUserAccessControlRsaKey(200106,"用户访问密钥(RSA公钥)未配置"),
	NoconfUserAccessControlSecretKey(200107,"用户访问密钥未配置"),
	MissingPlatformProjectId(200200,"项目ID必填"),
	MissingPlatformSignature(200201,"请求签名必填"),

	/*行业平台服务*/
	NotExistService(250001,"服务对象不存在"),
	FailureValidateThirdPart(250002,"第三方验证失败"),
	ExistService(250003,"服务对象已存在"),
	NotExistThirdpartOrder(250004,"调用者订单不存在"),
	NotExistSubService(250005,"服务子对象不存在"),
	NotExistEvidence(250006,"存证不存在"),

	/*业务服务*/
	BusinessFailureOrganQuery(260000,"企业查询失败"),
	BusinessFailureOrganCheck(260001,"企业信息校验失败"),
	BusinessFailurePayCheck(260002,"打款金额验证失败"),
	BusinessFailureMobileCodeCheck(260003,"手机验证码验证失败"),
	BusinessFailureBankauthCheck(260004,"银行四要素验证失败"),
	BusinessFailureFaceRecognize(260005,"人脸识别失败"),
	BusinessFailureOcr(260006,"OCR识别失败"),
	BusinessFailurePayApply(260007,"银行代付申请失败"),
	BusinessFailurePersonCheck(260008,"个人信息校验失败"),
	BusinessBankUnknown(260009,"未知的银行"),
	BusinessCityUnknown(260010,"未知的城市名称"),
	BusinessProviderLimit(260011,"尝试次数达到上限"),
	BusinessServiceIdRecopy(260012,"人脸识别服务请求已经使用,请重新开始"),
	BusinessNotExistBankauthApply(260013,"银行四要素验证请求不存在"),
	BusinessServiceExist(260014,"OCR服务请求已经使用,请重新开始"),
	BusinessFinishedPayauth(260015,"银行打款已验证"),
	BusinessExistBankauthServiceId(260016,"银行四要素服务已经存在"),
	BusinessNotBelongToProject(260017,"该服务ID不属于此项目"),
	BusinessFailureGotObjectInfo(260018,"无法获取实名对象信息"),
	BusinessNotFinishedService(260019,"服务未完成"),
	BusinessFailureCreateAccountRef(260020,"实名认证服务创建账户关联关系失败"),
	BusinessFailureCreateAccount(260021,"实名认证服务创建账户失败"),
	BusinessClosedSubService(260022,"服务对象已关闭"),
	BusinessClosedService(260023,"服务流程已关闭"),
	BusinessMissingFRidcardFaceKey(260024,"人脸识别缺少身份证翻拍照"),
	BusinessNotFinishedPay(260025,"银行打款未完成"),

	/*人脸识别外部服务*/
	FailGetImgFaceYtOssServer(6500,"从OSS获取用户上传图片失败"),
	FailToClientYtServer(6502,"请求(人脸识别)服务异常"),
	FailToConvertFaceResultJson(6503,"人脸识别数据转换Bean异常"),

	/*OCR外部服务*/
	InvalidOcrIdNoYt(6513,"身份证识别失败，请重新拍摄"),
	FailToOcr(6511,"OCR失败"),
	FailToCompare(6512,"查询比较失败"),

	/*第三方服务*/
	NotExistServerType(6514,"不存在的供应商类型"),
	InvalidThirdServer(6600,"第三方服务供应商不可用"),
	FailToUserThirdServerQuery(6601,"第三方服务供应商查询失败"),


	/*快递*/
	FastUrlConfigNotExist(300000,"快递配置不存在"),


	StartBiggerThanTotal(400001,"pageNum参数中的起始页大于文档的总页数"),
	PDFFileInvalid(400002,"PDF文档无效"),

	/*短信发送*/
	MobileTemplateNotExist(500001,"短信模板不存在:%s"),
	MobileSendLimit(500002,"短信发送重试失败"),
	MobileAgentNotExist(500003,"短信服务商不存在:%s"),


	/*PDF通用接口*/
	PdfSigningInfoEmpty(600001,"待签名信息为空"),
	PdfSigningInfoInvalid(600002,"待签名信息格式异常"),
	PdfSigningCreateStampFailed(600003,"创建签名域失败"),
	PdfSigningCertNotExist(600004,"签名证书不存在"),
	PdfSigningImageNotExist(600005,"签名印章图片不存在"),
	PdfSigningPageInvalid(600006,"签名页码异常"),
	PdfSigningRangeInvalid(600007,"签名区域异常"),
	PdfSigningMergeFailed(600008,"签名合成失败"),
	PdfSigningFieldEmpty(600009,"签名域名创建失败"),

	/*验证服务*/
	ProjectNullpointer(6000001,"项目不存在"),
	ProjectDisabled(6000002,"项目已被停用"),
	ProjectSecreteError(6000003,"secrete错误"),


	/*服务异常*/
	InternalService(1000001,"内部服务错误"),
	InternalServiceTaken(1000002,"内部服务错误:%s"),
	ExternalService(1000010,"外部服务错误"),
	/**
	 * Template with two placeholders, an integer followed by a string, so any arguments supplied
	 * for it should keep that order.
	 */
	ExternalServiceTaken(1000011,"外部服务错误:%d, %s"),
	ExternalServiceNetwork(1000012,"外部服务网络错误:%d"),
	NotImplement(1000013,"功能未实现"),

	/*服务调用*/
	EmptyInput(1000014,"输入不能为空"),
	EmptyInputSpec(1000015,"%s不能为空"),
	FileMaxSize(1000016,"文件过大"),
	PropertiesNotConfigDB(1000017,"配置未设置"),
	CanNotGetServlet(1000018,"无法获取servlet"),
	UnsupportCharset(1000019,"不支持的字符集:%s"),
	/**
	 * Codes 1000020 to 1000022 are used again by DatabaseInit, DatabaseUninit and
	 * DatabaseConfiguration further down.
	 */
	NotmatchArgumentType(1000020,"参数类型不匹配"),
	MissingArguments(1000021,"缺少参数"),
	MissingArgumentsSpec(1000022,"缺少参数: %s"),
	NoconfConfigFile(1000023,"配置文件缺少设置"),

	/*数据验证*/
	InvalidFormatIdcardNo(1000051,"错误的证件号码格式"),
	InvalidFormatCodeORG(1000052,"错误的组织机构代码格式"),
	InvalidFormatCodeUCS(1000053,"错误的统一社会信用代码格式"),
	InvalidFormatBankcardNo(1000054,"错误的银行卡号格式"),
	InvalidFormatMobileNo(1000055,"错误的手机号码格式"),
	InvalidFormatUrl(1000081,"错误的URL格式"),

	/*数据库*/
	DatabaseInit(1000020,"数据库连接错误,请检查基础配置"),
	DatabaseUninit(1000021,"数据库未初始化"),
	DatabaseConfiguration(1000022,"数据库配置不完整"),

	/**
	 * 类型相关
	 */
	TypeUnmatch(1000050,"未知类型: %s"),

	/**
	 * 通用相关
	 */
	ClassUnmatch(1000051,"类类型不匹配: %s"),
	InvalidFormat(1000052,"数据格式异常"),
	ClassInstantiation(1000053,"类型实例化失败"),
	InvalidFormatTaken(1000054,"数据格式异常: %s"),


	/**
	 * 账户相关
	 */
	AccountLogin(1000100,"用户名或密码错误"),
	AccountInfo(1000101,"用户信息不存在"),
	NoRights(1000102,"当前用户不存在任何权限"),
	AccountLoginExpired(1000103,"用户登录失效"),

	/**
	 * 用户相关
	 */
	AccountNotExist(1000104,"用户不存在"),
	CertNotExist(1000105,"证书不存在"),
	AccountNotMatchCert(1000106,"账户与证书不匹配"),
	CodeExpired(1000107,"验证码失效"),
	LackOfPasswordComplexity(1000108,"请输入长度8~16位且至少包含数字、字母、字符两种"),
	ProjectNotPowerAccess(1000109, "项目无权限访问该文档"),
	InvalidAuthCode(1000110, "认证码无效"),
	ForbiddenProjectAccess(1000111,"项目无权限"),
	ForbiddenProjectSignature(1000112,"项目签名验证失败"),

	/**
	 * The semicolon after this constant ends the list, so new constants must go before it,
	 * separated by commas.
	 */
	Unknown(-1,"未知错误");



	/**
	 * Assigned only in the constructor and exposed read-only through code(); nothing in the enum
	 * changes it afterwards.
	 */
	private int code;

	private String msg;

	/**
	 * Runs once per constant when the enum class loads, copying the code and message written in
	 * each declaration.
	 */
	ErrorsDiscriptor(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	/**
	 * Builds an exception from any code and text without going through a constant, which covers
	 * codes not listed here. It chains withCode and then withMessage on a fresh BusinessException.
	 */
	public static BusinessException direct(int code, final String msg) {
		return new BusinessException().withCode(code).withMessage(msg);
	}

	public int code() {
		return code;
	}

	public String message() {
		return msg;
	}

	/**
	 * Forwards both the cause and the arguments to BusinessException, then applies this constant's
	 * code and unformatted message. A call with a Throwable and no further arguments resolves to
	 * the next overload instead, because Java prefers the fixed-arity method.
	 */
	public BusinessException e(Throwable cause, Object ...args) {
		return e(new BusinessException(cause, args), this.code, this.msg);
	}

	public BusinessException e(Throwable cause) {
		return e(new BusinessException(cause), this.code, this.msg);
	}

	/**
	 * Chosen for calls that have no leading Throwable. A call of exactly an int and a String, such
	 * as PdfSign.e(3, "x"), binds to e(int, String) instead, because fixed-arity overloads win
	 * over varargs. That call therefore replaces the code and message rather than passing them as
	 * arguments.
	 */
	public BusinessException e(Object ...args) {
		return e(new BusinessException(args), this.code, this.msg);
	}

	public BusinessException e() {
		return e(new BusinessException(), this.code, this.msg);
	}

	/**
	 * Uses the given code and message in place of this constant's, so the constant it is called on
	 * has no effect on the result; for example Success.e(42, "m") yields code 42 with message "m".
	 */
	public BusinessException e(int code, String msg) {
		return e(new BusinessException(), code, msg);
	}

	/**
	 * Every public e overload ends here, so this is the single place where code and message are
	 * applied, always in the order code first, then message.
	 */
	private BusinessException e(BusinessException businessException,int code, String msg) {
		return businessException.withCode(code).withMessage(msg);
	}
}
