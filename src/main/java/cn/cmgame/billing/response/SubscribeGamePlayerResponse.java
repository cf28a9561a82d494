/*
 * Gives the parser a schema with no fields registered, so parsing only creates an empty instance
 * through createMessage; it carries no data beyond what BaseResponse defines.
 */
package cn.cmgame.billing.response;

import cn.cmgame.sdk.response.BaseResponse;
import cn.cmgame.sdk.schema.MessageSchema;
import cn.cmgame.sdk.schema.ParserRegistry;

public class SubscribeGamePlayerResponse
  extends BaseResponse
{
  public static MessageSchema buildSchema()
  {
    MessageSchema schema = new MessageSchema(SubscribeGamePlayerResponse.class, "subscribegameplayerresponse")
    {
      @Override
      public ParserRegistry createMessage()
      {
        return new SubscribeGamePlayerResponse();
      }
    };
    return schema;
  }
}
