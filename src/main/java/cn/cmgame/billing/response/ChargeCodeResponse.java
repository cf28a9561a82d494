/*
 * Holds a single charge code string and describes it to the message parser. buildSchema returns a
 * schema whose factory creates an empty instance and whose one string field reads and writes
 * chargeCode through the public accessors.
 */
package cn.cmgame.billing.response;

import cn.cmgame.sdk.field.StringField;
import cn.cmgame.sdk.response.BaseResponse;
import cn.cmgame.sdk.schema.MessageSchema;
import cn.cmgame.sdk.schema.ParserRegistry;

public class ChargeCodeResponse extends BaseResponse
{
  private String chargeCode;
  
  public static MessageSchema buildSchema()
  {
    MessageSchema schema = new MessageSchema(ChargeCodeResponse.class, "chargecoderesponse")
    {
      @Override
      public ParserRegistry createMessage()
      {
        return new ChargeCodeResponse();
      }
    };
    // The key "chargingcode" differs from the property name, so renaming the Java field leaves the
    // key unchanged.
    schema.getFields().put("chargingcode", new StringField()
    {
      @Override
      public String getString(ParserRegistry message)
      {
        return ((ChargeCodeResponse)message).getChargeCode();
      }
      
      @Override
      public void setString(ParserRegistry message, String value)
      {
        ((ChargeCodeResponse)message).setChargeCode(value);
      }
    });
    return schema;
  }
  
  public void setChargeCode(String chargeCode)
  {
    this.chargeCode = chargeCode;
  }
  
  public String getChargeCode()
  {
    return this.chargeCode;
  }
}
