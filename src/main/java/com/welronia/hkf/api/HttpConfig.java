package com.welronia.hkf.api;

/**
 * 接口地址配置
 */
public class HttpConfig {
	// 接口主机名
	public static final String DOMAIN_NAME = System.getProperty("hkf.api", "http://api.housing.example");

	// 通用:检查版本
	public static final String COMMON_CHECKVERSION = DOMAIN_NAME
			+ "/common/checkVersion";

	// 通用:定位城市
	public static final String COMMON_LOCATECITY = DOMAIN_NAME
			+ "/common/locateCity";

	// 通用:城市列表
	public static final String COMMON_CITY_LIST = DOMAIN_NAME
			+ "/common/city/list";

	// 楼盘:楼盘搜索列表
	public static final String BUILDING_LIST = DOMAIN_NAME + "/building/list";

	// 经纪人:经纪人搜索列表
	public static final String AGENT_LIST = DOMAIN_NAME + "/agent/list";

	// 经纪人:对经纪人的赞赏或取消赞赏
	public static final String AGENT_PRAISE = DOMAIN_NAME + "/agent/praise";

	// 楼盘:楼盘详情
	public static final String HOUSE_DETAIL = DOMAIN_NAME
			+ "/building/detail";

	// 楼盘:楼盘地图列表
	public static final String HOUSE_MAP = DOMAIN_NAME
			+ "/building/list/map";

	// 客户:提交优惠资料
	public static final String SUBMIT_BENIFIT = DOMAIN_NAME
			+ "/customer/add";

	// 通用:区域列表
	public static final String COMMON_CANTON_LIST = DOMAIN_NAME
			+ "/common/canton/list";

	// 楼盘:楼盘搜索列表(v110)
	public static final String BUILDING_LIST_V110 = DOMAIN_NAME
			+ "/building/list_v110";

	// 楼盘:楼盘过滤列表
	public static final String BUILDING_FILTER_LIST = DOMAIN_NAME
			+ "/building/filter/list";

	// 楼盘:楼盘详情
	public static final String BUILDING_DETAIL = DOMAIN_NAME
			+ "/building/detail";

	// 楼盘:楼盘收藏 或者 取消收藏
	public static final String MY_BUILDING_COLLECT = DOMAIN_NAME
			+ "/my/building/collect";

	// 通用:上传图片
	public static final String COMMON_UPLOADIMG = DOMAIN_NAME
			+ "/common/uploadImg";


	// 经纪人:举报经纪人
	public static final String AGENT_SAVECOMPLAIN = DOMAIN_NAME
			+ "/agent/saveComplain";

	// 经纪人: 评价经纪人
	public static final String AGENT_SAVEEVALUATE = DOMAIN_NAME
			+ "/agent/saveEvaluate";

	// 经纪人:关注或取消关注
	public static final String MY_AGENT_ATTENTION = DOMAIN_NAME
			+ "/my/agent/attention";

	// 经纪人:经纪人搜索
	public static final String AGENT_LIST_v1_1 = DOMAIN_NAME + "/agent/list/1.1";

	// 经纪人:获取经纪人服务的楼盘列表
	public static final String AGENT_GETSERVICEBUILDING = DOMAIN_NAME
			+ "/agent/getServiceBuilding";

	// 经纪人:获取经纪人的评价列表
	public static final String AGENT_GETEVALUATELIST = DOMAIN_NAME
			+ "/agent/getEvaluateList";

	// 经纪人:获取经纪人的举报热线
	public static final String AGENT_GETCOMPLAINTEL = DOMAIN_NAME
			+ "/agent/getComplainTel";

	// 经纪人:获取经纪人详细信息
	public static final String AGENT_GETAGENTDETAIL = DOMAIN_NAME
			+ "/agent/getAgentDetail";

	// 我的:上传头像
	public static final String MY_UPLOADHEADIMG = DOMAIN_NAME
			+ "/my/uploadHeadImg";

	// 我的:修改密码
	public static final String MY_MODIFYPASSWORD = DOMAIN_NAME
			+ "/my/modifyPassword";

	// 我的：修改名字
	public static final String MY_MODIFYNAME = DOMAIN_NAME + "/my/modifyName";

	// 我的：我的经纪人
	public static final String MY_AGENTLIST = DOMAIN_NAME + "/my/agentList";

	// 通用：忘记密码
	public static final String FORGETPASSWORD = DOMAIN_NAME + "/forgetPassword";

	// 我的：楼盘列表
	public static final String MY_BUILDINGLIST = DOMAIN_NAME + "/my/buildingList";

	// 通用：注册
	public static final String REGISTER = DOMAIN_NAME + "/register";

	// 通用：登录
	public static final String LOGIN = DOMAIN_NAME + "/login";

	// 通用：发送短信验证码
	public static final String MOBILE_CHECK_CODE = DOMAIN_NAME
			+ "/mobileCheckCode";

	// 通用：退出登录
	public static final String LOGOUT = DOMAIN_NAME + "/logout";
}
