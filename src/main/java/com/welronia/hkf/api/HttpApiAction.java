/*
 * Wraps each server call of the app in one static method. Each method packs its arguments into a
 * list of name/value string pairs and pairs that list with an endpoint address from HttpConfig. It
 * builds an HttpApiRequest typed by the bean the caller expects back, then starts the request with
 * the caller's listener. Nothing is returned, and results arrive only through that listener. Paged
 * list, map and image-upload calls also take a type that goes to executeHttpRequest rather than
 * into the parameters. The two file uploads use the file-list constructor instead of a parameter
 * list.
 */
package com.welronia.hkf.api;

import com.welronia.codebase.http.HttpConnectListener;
import com.welronia.hkf.bean.AgentBuildingList;
import com.welronia.hkf.bean.AgentDetailResult;
import com.welronia.hkf.bean.AgentEvaluateList;
import com.welronia.hkf.bean.AgentList;
import com.welronia.hkf.bean.AgentListResult;
import com.welronia.hkf.bean.AppVersionResult;
import com.welronia.hkf.bean.CantonList;
import com.welronia.hkf.bean.City;
import com.welronia.hkf.bean.ComplainTel;
import com.welronia.hkf.bean.FilterList;
import com.welronia.hkf.bean.HouseBuildingList;
import com.welronia.hkf.bean.HouseDetailBean;
import com.welronia.hkf.bean.HouseMap;
import com.welronia.hkf.bean.MyAgentList;
import com.welronia.hkf.bean.Root;
import com.welronia.hkf.bean.UploadImg;
import com.welronia.hkf.bean.UserResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * There are no fields, and every method builds a fresh list and request, so no state carries over
 * from one call to the next.
 */
public class HttpApiAction {

	/** 通用:检查版本 **/
	public static void doCommonCheckVersion(
			HttpConnectListener<AppVersionResult> httpConnectListener) {
		// No parameters are added; the app's version code still reaches the server as the version
		// header set in HttpApiRequest.setHeaderData.
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		HttpApiRequest<AppVersionResult> request = new HttpApiRequest<AppVersionResult>(
				HttpConfig.COMMON_CHECKVERSION, paramList);
		// This is the overload without a type argument, as used by every non-paged call here.
		request.executeHttpRequest(httpConnectListener);
	}

	/** 通用:定位城市 **/
	public static void doCommonLocateCity(String gpsX, String gpsY,
			HttpConnectListener<City> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// gpsX and gpsY are passed through as the caller's strings without parsing, so the
		// coordinate format is the caller's responsibility.
		paramList.add(new BasicNameValuePair("gpsX", gpsX));
		paramList.add(new BasicNameValuePair("gpsY", gpsY));
		HttpApiRequest<City> request = new HttpApiRequest<City>(
				HttpConfig.COMMON_LOCATECITY, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 通用:按经纬度获取城市列表 **/
	public static void getCommonCityList(String gpsX, String gpsY,
			HttpConnectListener<ArrayList<City>> httpConnectListener) {
		// Sends the same two coordinates as doCommonLocateCity but to the city list address, and
		// expects an ArrayList<City> instead of a single City.
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("gpsX", gpsX));
		paramList.add(new BasicNameValuePair("gpsY", gpsY));
		HttpApiRequest<ArrayList<City>> request = new HttpApiRequest<ArrayList<City>>(
				HttpConfig.COMMON_CITY_LIST, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 楼盘:楼盘搜索列表 **/
	public static void getBuildingList(String name, String cantonId,
			String priceId, String metroId, String featureId, int currentPage,
			int pageSize, int type,
			HttpConnectListener<HouseBuildingList> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// Each filter argument is added as given, with no null or empty check, so an unused filter
		// is still sent under its name.
		paramList.add(new BasicNameValuePair("name", name));
		paramList.add(new BasicNameValuePair("cantonId", cantonId));
		paramList.add(new BasicNameValuePair("priceId", priceId));
		paramList.add(new BasicNameValuePair("metroId", metroId));
		paramList.add(new BasicNameValuePair("featureId", featureId));
		// Concatenating with "" gives the int's decimal text, so page 2 with size 20 sends
		// currentPage=2 and pageSize=20.
		paramList.add(new BasicNameValuePair("currentPage", currentPage + ""));
		paramList.add(new BasicNameValuePair("pageSize", pageSize + ""));
		HttpApiRequest<HouseBuildingList> request = new HttpApiRequest<HouseBuildingList>(
				HttpConfig.BUILDING_LIST, paramList);
		// type is not one of the parameters; it is handed only to executeHttpRequest along with
		// the listener.
		request.executeHttpRequest(type, httpConnectListener);
	}

	/** 经纪人:经纪人搜索列表 **/
	public static void getAgentList(String cityArea, String sort,
			int currentPage, int pageSize, int type,
			HttpConnectListener<AgentList> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// cityArea and sort are free strings sent unchanged; paging is encoded as in
		// getBuildingList.
		paramList.add(new BasicNameValuePair("cityArea", cityArea));
		paramList.add(new BasicNameValuePair("sort", sort));
		paramList.add(new BasicNameValuePair("currentPage", currentPage + ""));
		paramList.add(new BasicNameValuePair("pageSize", pageSize + ""));
		HttpApiRequest<AgentList> request = new HttpApiRequest<AgentList>(
				HttpConfig.AGENT_LIST, paramList);
		// As in getBuildingList, type reaches only executeHttpRequest and is never sent as a
		// parameter.
		request.executeHttpRequest(type, httpConnectListener);
	}

	/** 经纪人:对经纪人的赞赏或取消赞赏 **/
	public static void doAgentPraise(String agentId, String isPraise,
			HttpConnectListener<Root> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("agentId", agentId));
		// isPraise is a String, so the caller chooses its wire form, whereas doBuildingCollect
		// takes a boolean and converts it here.
		paramList.add(new BasicNameValuePair("isPraise", isPraise));
		HttpApiRequest<Root> request = new HttpApiRequest<Root>(
				HttpConfig.AGENT_PRAISE, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 楼盘:楼盘详情 **/
	public static void getHouseDetail(String buildingId,
			HttpConnectListener<HouseDetailBean> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// HOUSE_DETAIL and BUILDING_DETAIL in HttpConfig both end in /building/detail, so this
		// call and getBuildingDetail send the same buildingId to the same address for the same
		// HouseDetailBean.
		paramList.add(new BasicNameValuePair("buildingId", buildingId));
		HttpApiRequest<HouseDetailBean> request = new HttpApiRequest<HouseDetailBean>(
				HttpConfig.HOUSE_DETAIL, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 楼盘:楼盘地图列表 **/
	public static void getHouseMap(int type, String distance, String gpsX,
			String gpsY, HttpConnectListener<HouseMap> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// type is the first argument but is not sent; distance and the two coordinates are the
		// only parameters.
		paramList.add(new BasicNameValuePair("distance", distance));
		paramList.add(new BasicNameValuePair("gpsX", gpsX));
		paramList.add(new BasicNameValuePair("gpsY", gpsY));
		HttpApiRequest<HouseMap> request = new HttpApiRequest<HouseMap>(
				HttpConfig.HOUSE_MAP, paramList);
		request.executeHttpRequest(type, httpConnectListener);
	}

	/** 客户:提交优惠资料 **/
	public static void submitBenifit(String buildingId, String sourceType,
			String mobile, String name,
			HttpConnectListener<Root> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// The four fields go in the order buildingId, sourceType, mobile, name, all as plain
		// strings with no validation of the mobile number here.
		paramList.add(new BasicNameValuePair("buildingId", buildingId));
		paramList.add(new BasicNameValuePair("sourceType", sourceType));
		paramList.add(new BasicNameValuePair("mobile", mobile));
		paramList.add(new BasicNameValuePair("name", name));
		HttpApiRequest<Root> request = new HttpApiRequest<Root>(
				HttpConfig.SUBMIT_BENIFIT, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 通用:区域列表 **/
	public static void getCommonCantonList(
			HttpConnectListener<CantonList> httpConnectListener) {
		// No parameters are sent; which city's areas come back can only depend on the city header
		// that HttpApiRequest adds.
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		HttpApiRequest<CantonList> request = new HttpApiRequest<CantonList>(
				HttpConfig.COMMON_CANTON_LIST, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 楼盘:楼盘搜索列表(v110) **/
	public static void getBuildingListV110(String name, String cantonId,
			String priceId, String metroId, String featureId, int currentPage,
			int pageSize, int type,
			HttpConnectListener<HouseBuildingList> httpConnectListener) {
		// The parameter names and order match getBuildingList exactly; only the address
		// BUILDING_LIST_V110 differs, so a change to the filters has to be made in both methods.
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("name", name));
		paramList.add(new BasicNameValuePair("cantonId", cantonId));
		paramList.add(new BasicNameValuePair("priceId", priceId));
		paramList.add(new BasicNameValuePair("metroId", metroId));
		paramList.add(new BasicNameValuePair("featureId", featureId));
		paramList.add(new BasicNameValuePair("currentPage", currentPage + ""));
		paramList.add(new BasicNameValuePair("pageSize", pageSize + ""));
		HttpApiRequest<HouseBuildingList> request = new HttpApiRequest<HouseBuildingList>(
				HttpConfig.BUILDING_LIST_V110, paramList);
		request.executeHttpRequest(type, httpConnectListener);
	}

	/** 楼盘: 楼盘过滤列表 **/
	public static void getBuildingFilterList(
			HttpConnectListener<FilterList> httpConnectListener) {
		// No parameters are added; the result is parsed as FilterList.
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		HttpApiRequest<FilterList> request = new HttpApiRequest<FilterList>(
				HttpConfig.BUILDING_FILTER_LIST, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 楼盘: 楼盘详情 **/
	public static void getBuildingDetail(String buildingId,
			HttpConnectListener<HouseDetailBean> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("buildingId", buildingId));
		HttpApiRequest<HouseDetailBean> request = new HttpApiRequest<HouseDetailBean>(
				HttpConfig.BUILDING_DETAIL, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 楼盘: 楼盘收藏 或 取消收藏 **/
	public static void doBuildingCollect(String buildingId, boolean isCollect,
			HttpConnectListener<Root> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("buildingId", buildingId));
		// isCollect + "" yields the text true or false, so collecting sends isCollect=true and
		// cancelling sends isCollect=false.
		paramList.add(new BasicNameValuePair("isCollect", isCollect + ""));
		HttpApiRequest<Root> request = new HttpApiRequest<Root>(
				HttpConfig.MY_BUILDING_COLLECT, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 通用: 上传图片 **/
	public static void doCommonUploadImg(File file, int type,
			HttpConnectListener<UploadImg> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// The file goes in a one-element list through the three-argument constructor, with null
		// for the parameter map, so no form fields accompany the upload.
		HttpApiRequest<UploadImg> request = new HttpApiRequest<UploadImg>(
				HttpConfig.COMMON_UPLOADIMG, null, Arrays.asList(file));
		// type is forwarded to executeHttpRequest here, while doUploadHeadImg uses the overload
		// without it.
		request.executeHttpRequest(type, httpConnectListener);
	}

	/** 经纪人: 举报经纪人 **/
	public static void doAgentSaveComplain(String agentId, String content,
			String phone, String uid, HttpConnectListener<Root> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// The caller supplies uid, and it is sent as a parameter alongside the sessionId header.
		paramList.add(new BasicNameValuePair("agentId", agentId));
		paramList.add(new BasicNameValuePair("content", content));
		paramList.add(new BasicNameValuePair("phone", phone));
		paramList.add(new BasicNameValuePair("uid", uid));
		HttpApiRequest<Root> request = new HttpApiRequest<Root>(
				HttpConfig.AGENT_SAVECOMPLAIN, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 经纪人: 评价经纪人 **/
	public static void doAgentSaveEvaluate(String agentId, String content,
			String images, String starCredit, String starExpertise,
			String starService, HttpConnectListener<Root> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("agentId", agentId));
		paramList.add(new BasicNameValuePair("content", content));
		// images is a single string, so several images must already be joined into it by the
		// caller.
		paramList.add(new BasicNameValuePair("images", images));
		// The three star ratings are strings passed unchecked; no range is enforced before
		// sending.
		paramList.add(new BasicNameValuePair("starCredit", starCredit));
		paramList.add(new BasicNameValuePair("starExpertise", starExpertise));
		paramList.add(new BasicNameValuePair("starService", starService));
		HttpApiRequest<Root> request = new HttpApiRequest<Root>(
				HttpConfig.AGENT_SAVEEVALUATE, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 经纪人: 关注或取消关注经纪人 **/
	public static void doAgentAttention(String agentId, String isAttention,
			HttpConnectListener<Root> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// isAttention is a String passed as given, like isPraise in doAgentPraise.
		paramList.add(new BasicNameValuePair("agentId", agentId));
		paramList.add(new BasicNameValuePair("isAttention", isAttention));
		HttpApiRequest<Root> request = new HttpApiRequest<Root>(
				HttpConfig.MY_AGENT_ATTENTION, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 经纪人: 经纪人搜索 **/
	public static void getAgentListV110(String buildingId, String cityAreas,
			String sort, String search, int currentPage, int pageSize,
			int type, HttpConnectListener<AgentListResult> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// Unlike getAgentList, this version adds buildingId, a plural cityAreas and a search term,
		// and it expects AgentListResult from AGENT_LIST_v1_1.
		paramList.add(new BasicNameValuePair("buildingId", buildingId));
		paramList.add(new BasicNameValuePair("cityAreas", cityAreas));
		paramList.add(new BasicNameValuePair("sort", sort));
		paramList.add(new BasicNameValuePair("search", search));
		paramList.add(new BasicNameValuePair("currentPage", currentPage + ""));
		paramList.add(new BasicNameValuePair("pageSize", pageSize + ""));
		HttpApiRequest<AgentListResult> request = new HttpApiRequest<AgentListResult>(
				HttpConfig.AGENT_LIST_v1_1, paramList);
		request.executeHttpRequest(type, httpConnectListener);
	}

	/** 经纪人:获取经纪人服务的楼盘列表 **/
	public static void getAgentServiceBuilding(String agentId,
			HttpConnectListener<AgentBuildingList> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// getAgentServiceBuilding, getAgentComplainTel and getAgentDetail each send only agentId
		// and differ only in address and result type.
		paramList.add(new BasicNameValuePair("agentId", agentId));
		HttpApiRequest<AgentBuildingList> request = new HttpApiRequest<AgentBuildingList>(
				HttpConfig.AGENT_GETSERVICEBUILDING, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 经纪人:获取经纪人的评价列表 **/
	public static void getAgentEvaluateList(String agentId, int currentPage,
			int pageSize, int type,
			HttpConnectListener<AgentEvaluateList> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// Paging works as in getBuildingList, and type again goes only to executeHttpRequest.
		paramList.add(new BasicNameValuePair("agentId", agentId));
		paramList.add(new BasicNameValuePair("currentPage", currentPage + ""));
		paramList.add(new BasicNameValuePair("pageSize", pageSize + ""));
		HttpApiRequest<AgentEvaluateList> request = new HttpApiRequest<AgentEvaluateList>(
				HttpConfig.AGENT_GETEVALUATELIST, paramList);
		request.executeHttpRequest(type, httpConnectListener);
	}

	/** 经纪人:获取经纪人的举报热线 **/
	public static void getAgentComplainTel(String agentId,
			HttpConnectListener<ComplainTel> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("agentId", agentId));
		HttpApiRequest<ComplainTel> request = new HttpApiRequest<ComplainTel>(
				HttpConfig.AGENT_GETCOMPLAINTEL, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 经纪人:获取经纪人详细信息 **/
	public static void getAgentDetail(String agentId,
			HttpConnectListener<AgentDetailResult> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		paramList.add(new BasicNameValuePair("agentId", agentId));
		HttpApiRequest<AgentDetailResult> request = new HttpApiRequest<AgentDetailResult>(
				HttpConfig.AGENT_GETAGENTDETAIL, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 我的:上传头像 **/
	public static void doUploadHeadImg(File file,
			HttpConnectListener<UploadImg> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// The file is wrapped in a one-element list as in doCommonUploadImg, but it goes to
		// MY_UPLOADHEADIMG and uses no type.
		HttpApiRequest<UploadImg> request = new HttpApiRequest<UploadImg>(
				HttpConfig.MY_UPLOADHEADIMG, null, Arrays.asList(file));
		request.executeHttpRequest(httpConnectListener);
	}

	/** 我的:修改密码 **/
	public static void doModifyPassword(String newPassword,
			String oldPassword, HttpConnectListener<Root> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// Both passwords are sent as given in plain parameters; no hashing or comparison is done
		// here.
		paramList.add(new BasicNameValuePair("newPassword", newPassword));
		paramList.add(new BasicNameValuePair("oldPassword", oldPassword));
		HttpApiRequest<Root> request = new HttpApiRequest<Root>(
				HttpConfig.MY_MODIFYPASSWORD, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 我的：修改名字 **/
	public static void doModifyName(String name,
			HttpConnectListener<Root> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// Only the new name is sent; which account it applies to is left to the sessionId header.
		paramList.add(new BasicNameValuePair("name", name));
		HttpApiRequest<Root> request = new HttpApiRequest<Root>(
				HttpConfig.MY_MODIFYNAME, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 我的：我的经纪人列表 **/
	public static void getMyAgentList(String agentName, int currentPage,
			int pageSize, int type,
			HttpConnectListener<MyAgentList> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// agentName works as a search filter and is combined with the usual paging pair.
		paramList.add(new BasicNameValuePair("agentName", agentName));
		paramList.add(new BasicNameValuePair("currentPage", currentPage + ""));
		paramList.add(new BasicNameValuePair("pageSize", pageSize + ""));
		HttpApiRequest<MyAgentList> request = new HttpApiRequest<MyAgentList>(
				HttpConfig.MY_AGENTLIST, paramList);
		request.executeHttpRequest(type, httpConnectListener);
	}

	/** 通用：忘记密码 **/
	public static void doForgetPassword(String mobile, String mobileCheckCode,
			String newPassword, HttpConnectListener<Root> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// Unlike doModifyPassword, no old password is sent; mobile and mobileCheckCode are sent
		// alongside the new one.
		paramList.add(new BasicNameValuePair("mobile", mobile));
		paramList.add(new BasicNameValuePair("mobileCheckCode", mobileCheckCode));
		paramList.add(new BasicNameValuePair("newPassword", newPassword));
		HttpApiRequest<Root> request = new HttpApiRequest<Root>(
				HttpConfig.FORGETPASSWORD, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 我的：楼盘列表 **/
	public static void getMyBuildingList(String buildingName, int currentPage,
			int pageSize, int type,
			HttpConnectListener<HouseBuildingList> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// buildingName filters the list, and paging is encoded as decimal text as in the other
		// list calls.
		paramList.add(new BasicNameValuePair("buildingName", buildingName));
		paramList.add(new BasicNameValuePair("currentPage", currentPage + ""));
		paramList.add(new BasicNameValuePair("pageSize", pageSize + ""));
		HttpApiRequest<HouseBuildingList> request = new HttpApiRequest<HouseBuildingList>(
				HttpConfig.MY_BUILDINGLIST, paramList);
		request.executeHttpRequest(type, httpConnectListener);
	}

	/** 通用：注册 **/
	public static void doRegister(String chatAccount, String mobile,
			String mobileCheckCode, String name, String password,
			HttpConnectListener<Root> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// All five registration fields are sent in this order as plain strings.
		paramList.add(new BasicNameValuePair("chatAccount", chatAccount));
		paramList.add(new BasicNameValuePair("mobile", mobile));
		paramList.add(new BasicNameValuePair("mobileCheckCode", mobileCheckCode));
		paramList.add(new BasicNameValuePair("name", name));
		paramList.add(new BasicNameValuePair("password", password));
		HttpApiRequest<Root> request = new HttpApiRequest<Root>(
				HttpConfig.REGISTER, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 通用：登录 **/
	public static void doLogin(String account, String password,
			HttpConnectListener<UserResult> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// Of the account calls here, only doLogin expects UserResult; the others expect Root.
		paramList.add(new BasicNameValuePair("account", account));
		paramList.add(new BasicNameValuePair("password", password));
		HttpApiRequest<UserResult> request = new HttpApiRequest<UserResult>(
				HttpConfig.LOGIN, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 通用：发送短信验证码 **/
	public static void sendMobileCheckCode(String isRegister, String mobile,
			HttpConnectListener<Root> httpConnectListener) {
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// isRegister is a String flag passed as given, alongside the mobile number that receives
		// the code.
		paramList.add(new BasicNameValuePair("isRegister", isRegister));
		paramList.add(new BasicNameValuePair("mobile", mobile));
		HttpApiRequest<Root> request = new HttpApiRequest<Root>(
				HttpConfig.MOBILE_CHECK_CODE, paramList);
		request.executeHttpRequest(httpConnectListener);
	}

	/** 通用：退出登录 **/
	public static void doLogout(HttpConnectListener<Root> httpConnectListener) {
		// No parameters are sent; the sessionId header set in HttpApiRequest is the only request
		// data this code adds.
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		HttpApiRequest<Root> request = new HttpApiRequest<Root>(
				HttpConfig.LOGOUT, paramList);
		request.executeHttpRequest(httpConnectListener);
	}
}
