// Stand-in for the SDK framework's BaseResp: base of the responses built by a plain Schema.
package cn.cmgame.sdk.model;

import cn.cmgame.sdk.schema.Entity;

public class BaseResp extends Entity {
}
