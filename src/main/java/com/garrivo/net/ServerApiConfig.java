/*
 * Holds the server base URL and the relative endpoint paths that ServerApi posts to through
 * HttpProxy.doPost. Each path has the form controller/action with no leading slash, and doPost
 * appends it directly to SERVER_URL, so the base must end with a slash. doPostWithoutThread takes
 * a full URL instead, so a path from here must be prefixed before it is passed there. The
 * constants are grouped by their first path segment.
 */
package com.garrivo.net;

/**
 * 请求服务器参数,接口
 */
public class ServerApiConfig {

    public static final String GET_MOBILE_CODE = "smsCode/getMobileCode";

    /**
     * Read once when the class initialises, from the system property "app.server" if it is set and
     * from the built-in default otherwise. Changing the property later has no effect on this
     * value.
     */
    public static final String SERVER_URL = System.getProperty("app.server", "http://203.0.113.10:9000/journey/index.php/");

    public static final String EVALUATION_CHAT_RECORD = "evaluation/chatRecord";
    public static final String EVALUATION_EVALUATION_NUM = "evaluation/evaluationNum";

    public static final String CLIENT_GET_USEROBJ_WITH_USERIDS = "client/getUserObjWithUserIds";

    public static final String COMMON_GET_SIGHTSID_WITHOBJ = "common/getSightsIdWithObj";
    public static final String COMMON_GET_CITYORSIGHT_WITH_KEYWORD = "common/getCityOrSightsWithKeyWord";
    public static final String COMMON_GET_COUNTRY = "common/getCountry";
    public static final String COMMON_GET_PROVINCE = "common/getProvince";
    public static final String COMMON_GET_CITY = "common/getCity";
    public static final String COMMON_GET_VEHICLE = "common/getVehicle";
    public static final String COMMON_GET_SIGHTS = "common/getSights";
    public static final String COMMON_GET_CONSTANT = "common/getConstant";
    public static final String COMMON_GET_SIGHTINFO = "common/getSightsInfo";
    public static final String COMMON_GET_UPLOAD_TOKEN = "common/getUploadToken";

    public static final String MESSAGE_GET_MESSAGE_INFO = "message/getMessageInfo";
    public static final String MESSAGE_GET_APPLY_MESSAGE = "message/getApplyMessage";
    public static final String MESSAGE_GET_SYSTEM_MESSAGE = "message/getSystemMessage";
    public static final String MESSAGE_OP_APPLY_MESSAGE = "message/opApplyMessage";
    public static final String MESSAGE_GET_GROUPTRANSFER_MESSAGE = "message/getGroupTransferMessage";

    public static final String NOTICE_GET_NOTICES = "notice/getNotices";
    public static final String NOTICE_READ_NOTICE = "notice/readNotice";

    public static final String VERSION_GET_VERSION = "version/getVersion";

    public static final String TRAVEL_GET_TRAVELS = "travel/getTravels";
    public static final String TRAVEL_CREATE_TRAVEL = "travel/createTravel";
    public static final String TRAVEL_GET_HOTEL = "travel/getHotel";
    public static final String TRAVEL_GET_HOTELOBJ_WITH_IDS = "travel/getHotelObjWithIds";

    public static final String ACCOUNT_CHANGE_PASSWORD = "account/changePassword";
    public static final String ACCOUNT_GET_SIGN = "account/getSign";
    /**
     * ServerApi.login and ServerApi.register post to this path and ACCOUNT_REGISTER with session
     * saving on, so their responses set the PHPSESSID used by later requests.
     */
    public static final String ACCOUNT_LOGIN = "account/login";
    public static final String ACCOUNT_SIGN = "account/sign";
    public static final String ACCOUNT_REGISTER = "account/register";

    public static final String GROUP_GET_GROUPOBJ_WITH_IDS = "group/getGroupObjWithIds";
    public static final String GROUP_DEL_GROUP_MEMBERS = "group/delGroupMembers";
    public static final String GROUP_GET_GROUPS = "group/getGroups";
    public static final String GROUP_APPLY_GROUP = "group/applyGroup";
    public static final String GROUP_TRANSFER_GROUP = "group/transferGroup";
    public static final String GROUP_INVITE = "group/invite";

    //和上报位置相关接口
    public static final String POSITION_REPORTPOS = "position/reportPos";
    public static final String POSITION_GET_POSITIONS = "position/getPositions";
    public static final String POSITION_GET_POSITIONS_TIME = "position/getPositionsTime";
    /**
     * Holds the same path string as POSITION_GET_POSITIONS_TIME, so both names reach one endpoint.
     */
    public static final String GET_POSTION_UPDATE_INTERVAL = "position/getPositionsTime";

}
