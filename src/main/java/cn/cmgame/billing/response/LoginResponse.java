/*
 * Carries a game id and a nested UserInfo object. Its schema tells the parser to create empty
 * instances, fill gameId as a string and fill userInfo as an object built from the UserInfo type.
 */
package cn.cmgame.billing.response;

import cn.cmgame.billing.game.UserInfo;
import cn.cmgame.sdk.field.ObjectField;
import cn.cmgame.sdk.field.StringField;
import cn.cmgame.sdk.response.BaseResponse;
import cn.cmgame.sdk.schema.MessageSchema;
import cn.cmgame.sdk.schema.ParserRegistry;

public class LoginResponse extends BaseResponse
{
  /**
   * No public accessor exists for gameId; it is set and read only by the schema field or by code
   * in this package.
   */
  String gameId;
  UserInfo userInfo;
  
  public static MessageSchema buildSchema()
  {
    MessageSchema schema = new MessageSchema(LoginResponse.class, "loginresponse")
    {
      @Override
      public ParserRegistry createMessage()
      {
        return new LoginResponse();
      }
    };
    schema.getFields().put("gameid", new StringField()
    {
      @Override
      public String getString(ParserRegistry message)
      {
        return ((LoginResponse)message).gameId;
      }
      
      @Override
      public void setString(ParserRegistry message, String value)
      {
        ((LoginResponse)message).gameId = value;
      }
    });
    schema.getFields().put("userinfo", new ObjectField(UserInfo.class)
    {
      // The cast expects a UserInfo; any other ParserRegistry type passed here fails with
      // ClassCastException.
      @Override
      public void setObject(ParserRegistry message, ParserRegistry value)
      {
        ((LoginResponse)message).userInfo = ((UserInfo)value);
      }
      
      @Override
      public ParserRegistry getObject(ParserRegistry message)
      {
        return ((LoginResponse)message).userInfo;
      }
    });
    return schema;
  }
  
  public UserInfo getUserInfo()
  {
    return this.userInfo;
  }
  
  public void setUserInfo(UserInfo userInfo)
  {
    this.userInfo = userInfo;
  }
}
