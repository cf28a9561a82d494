/*
 * Supplies a schema named subscriberesponse with a factory and no registered fields, so a parsed
 * reply yields a bare instance with nothing beyond BaseResponse's own state.
 */
package cn.cmgame.billing.response;

import cn.cmgame.sdk.response.BaseResponse;
import cn.cmgame.sdk.schema.MessageSchema;
import cn.cmgame.sdk.schema.ParserRegistry;

public class SubscribeResponse
  extends BaseResponse
{
  public static MessageSchema buildSchema()
  {
    MessageSchema schema = new MessageSchema(SubscribeResponse.class, "subscriberesponse")
    {
      @Override
      public ParserRegistry createMessage()
      {
        return new SubscribeResponse();
      }
    };
    return schema;
  }
}
