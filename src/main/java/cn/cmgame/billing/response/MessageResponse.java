/*
 * Wraps a list of pushed messages. buildSchema supplies the parser with an instance factory and
 * one list field, typed with MessageInfo, that reads and writes pushMessages via the accessors.
 */
package cn.cmgame.billing.response;

import cn.cmgame.billing.game.MessageInfo;
import cn.cmgame.sdk.field.ListField;
import cn.cmgame.sdk.response.BaseResponse;
import cn.cmgame.sdk.schema.MessageSchema;
import cn.cmgame.sdk.schema.ParserRegistry;
import java.util.List;

public class MessageResponse
  extends BaseResponse
{
  /**
   * Raw List, null until the parser or setPushMessages assigns one; the list reference is stored
   * as given.
   */
  private List pushMessages;
  
  public static MessageSchema buildSchema()
  {
    MessageSchema schema = new MessageSchema(MessageResponse.class, "messageresponse")
    {
      @Override
      public ParserRegistry createMessage()
      {
        return new MessageResponse();
      }
    };
    schema.getFields().put("pushmessages", new ListField(MessageInfo.class)
    {
      @Override
      public void setList(ParserRegistry message, List list)
      {
        ((MessageResponse)message).setPushMessages(list);
      }
      
      @Override
      public List getList(ParserRegistry message)
      {
        return ((MessageResponse)message).getPushMessages();
      }
    });
    return schema;
  }
  
  public List getPushMessages()
  {
    return this.pushMessages;
  }
  
  public void setPushMessages(List pushMessages)
  {
    this.pushMessages = pushMessages;
  }
}
