// Stand-in for the billing SDK's RequestParams: the query parameters of a request.
package cn.cmgame.billing.request;

import java.util.LinkedHashMap;

public class RequestParams extends LinkedHashMap<String, String> {
}
