/*
 * Carries a list of consumer code entries. buildSchema gives the parser a factory for empty
 * instances and a list field, typed with ConsumerCodeInfo, whose setter and getter go straight to
 * consumerCodes.
 */
package cn.cmgame.billing.response;

import cn.cmgame.billing.game.ConsumerCodeInfo;
import cn.cmgame.sdk.field.ListField;
import cn.cmgame.sdk.response.ListResponse;
import cn.cmgame.sdk.schema.MessageSchema;
import cn.cmgame.sdk.schema.ParserRegistry;
import java.util.List;

public class ConsumerCodeListResponse
  extends ListResponse
{
  /**
   * Package-private raw List, so the list field writes it directly and bypasses setConsumerCodes;
   * it stays null until a list is assigned.
   */
  List consumerCodes;
  
  public static MessageSchema buildSchema()
  {
    MessageSchema schema = new MessageSchema(ConsumerCodeListResponse.class, "consumercodelist")
    {
      @Override
      public ParserRegistry createMessage()
      {
        return new ConsumerCodeListResponse();
      }
    };
    schema.getFields().put("consumercodelist", new ListField(ConsumerCodeInfo.class)
    {
      @Override
      public void setList(ParserRegistry message, List list)
      {
        ((ConsumerCodeListResponse)message).consumerCodes = list;
      }
      
      @Override
      public List getList(ParserRegistry message)
      {
        return ((ConsumerCodeListResponse)message).consumerCodes;
      }
    });
    return schema;
  }
  
  public void setConsumerCodes(List consumerCodes)
  {
    this.consumerCodes = consumerCodes;
  }
  
  public List getConsumerCodes()
  {
    return this.consumerCodes;
  }
}
