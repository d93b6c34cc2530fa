/*
 * Defines numeric result codes as Integer constants. 0 to 2 and -1 cover general outcomes, 1000xx
 * covers account, verification-code and password steps, and 2000xx covers version, target, runtime
 * and token outcomes. All values are distinct, and their order in the file does not matter, e.g.
 * 200006 follows 200008.
 */
package com.braveto.w22.constant;

public class StatusCodeBean {
	/**
	 * These are boxed Integer objects, and Integer caching is only guaranteed for -128 to 127. Two
	 * separately boxed values such as 100012 may therefore not be == to each other, so compare
	 * with equals or against an unboxed int.
	 */
	public final static Integer SUCCESS = 0; // 操作成功
	public final static Integer FAIL = 1; // 操作失败
	public final static Integer EXCEPTION = 2;//操作出现异常

	public final static Integer ACTIONEXCEPTION = -1;

	public final static Integer PHONE_EXIST = 100001; // 手机号已经被注册
	public final static Integer CODE_SEND_SUCCESS = 100002; // 验证码发送成功
	public final static Integer CODE_SEND_FAIL = 100003; // 验证码发送失败
	public final static Integer PHONE_EMPTY = 100004; // 手机号为空
	public final static Integer CODE_RIGHT = 100005; // 验证码输入正确
	public final static Integer CODE_WRONG = 100006; // 验证码输入错误
	public final static Integer USERID_EXIST = 100007; // 该账户已经被注册
	public final static Integer REGISTER_SUCCESS = 100008; // 注册成功
	public final static Integer USERID_PWD_EMPTY = 100009; // 用户名和密码为空
	public final static Integer COMPLETE_INFO_SUCCESS = 100010; // 完善资料成功
	public final static Integer USERINFO_NOT_FULL = 100011; // 资料未填写完全
	public final static Integer LOGIN_SUCCESS = 100012; // 账号登录成功
	public final static Integer USERID_PWD_WRONG = 100013; // 用户名和密码错误
	public final static Integer LOGOUT_SUCCESS = 100014; // 注销成功
	public final static Integer UPDATE_PWD_SUCCESS = 100015; // 更新密码成功
	public final static Integer OLD_PWD_WRONG = 100016; // 旧密码错误
	public final static Integer PWD_EMPTY = 100017; // 密码未输入
	public final static Integer UPDATE_INFO_SUCCESS = 100018; // 更新资料成功
	public final static Integer NOT_UPDATE_INFO = 100019; // 未更新资料
	public final static Integer FIND_PWD_SUCCESS = 100020; // 忘记密码------重置密码成功
	public final static Integer PHONE_NOT_REGISTER = 100021; // 手机号未注册---忘记密码
			
	
	public final static Integer VERSION_NOT_LASTEST = 200007; // 当前手机版本不是最新版本
	public final static Integer VERISON_IS_LASTEST = 200008; // 当前手机版本是最新版本
	public final static Integer UPDATE_DAYTARGET_SUCCESS = 200006; // 更新目标成功
	/**
	 * The 2000xx numbers have gaps: 200003 to 200005 and 200009 to 200026 are not defined in this
	 * class.
	 */
	public final static Integer EXCEPTION_INTERRUPTED = 200001; // 程序内部运行时发生异常...线程异常
	public final static Integer EXCEPTION_NOINTENET = 200002; // 程序内部运行时发生异常,调用外部手机网络异常
	public final static Integer TOKEN_IS_NULL=200027;//从服务器获得的授权串为空
	public final static Integer TOKEN_IS_INVALID=200028;//从服务器获得的授权串非法
	
}
