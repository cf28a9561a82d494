// Stand-in for the SDK framework's ListResponse: base of the list response messages.
package cn.cmgame.sdk.response;

public class ListResponse extends BaseResponse {
}
