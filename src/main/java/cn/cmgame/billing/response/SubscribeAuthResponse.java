/*
 * Models a reply holding a uid, a gameId and two lists of PackageInfo2 entries. buildSchema lets
 * the parser create empty instances and fill all four package-private fields directly through
 * anonymous field handlers. The public accessors give callers the same fields without going
 * through the schema.
 */
package cn.cmgame.billing.response;

import cn.cmgame.billing.game.PackageInfo2;
import cn.cmgame.sdk.field.ListField;
import cn.cmgame.sdk.field.StringField;
import cn.cmgame.sdk.response.ListResponse;
import cn.cmgame.sdk.schema.MessageSchema;
import cn.cmgame.sdk.schema.ParserRegistry;
import java.util.List;

public class SubscribeAuthResponse
  extends ListResponse
{
  /**
   * All four fields start as null and stay null for any key the parser never sets.
   */
  String gameId;
  String uid;
  List subscribePkgList;
  List subscribablePkgList;
  
  public static MessageSchema buildSchema()
  {
    MessageSchema schema = new MessageSchema(SubscribeAuthResponse.class, "subscribeauthresponse")
    {
      @Override
      public ParserRegistry createMessage()
      {
        return new SubscribeAuthResponse();
      }
    };
    // uid is registered before gameid; both are plain strings, with no validation or trimming
    // here.
    schema.getFields().put("uid", new StringField()
    {
      @Override
      public String getString(ParserRegistry message)
      {
        return ((SubscribeAuthResponse)message).uid;
      }
      
      @Override
      public void setString(ParserRegistry message, String value)
      {
        ((SubscribeAuthResponse)message).uid = value;
      }
    });
    schema.getFields().put("gameid", new StringField()
    {
      @Override
      public String getString(ParserRegistry message)
      {
        return ((SubscribeAuthResponse)message).gameId;
      }
      
      @Override
      public void setString(ParserRegistry message, String value)
      {
        ((SubscribeAuthResponse)message).gameId = value;
      }
    });
    // Both list fields use the same element type, so only the key (subscribepkglist versus
    // subscribablepkglist) decides which field a list lands in; swapping the keys would silently
    // swap the lists.
    schema.getFields().put("subscribepkglist", new ListField(PackageInfo2.class)
    {
      @Override
      public void setList(ParserRegistry message, List list)
      {
        ((SubscribeAuthResponse)message).subscribePkgList = list;
      }
      
      @Override
      public List getList(ParserRegistry message)
      {
        return ((SubscribeAuthResponse)message).subscribePkgList;
      }
    });
    schema.getFields().put("subscribablepkglist", new ListField(PackageInfo2.class)
    {
      @Override
      public void setList(ParserRegistry message, List list)
      {
        ((SubscribeAuthResponse)message).subscribablePkgList = list;
      }
      
      @Override
      public List getList(ParserRegistry message)
      {
        return ((SubscribeAuthResponse)message).subscribablePkgList;
      }
    });
    return schema;
  }
  
  public void setGameId(String gameId)
  {
    this.gameId = gameId;
  }
  
  public String getGameId()
  {
    return this.gameId;
  }
  
  public void setUid(String uid)
  {
    this.uid = uid;
  }
  
  public List getSubscribePkgList()
  {
    return this.subscribePkgList;
  }
  
  public List getSubscribablePkgList()
  {
    return this.subscribablePkgList;
  }
  
  public String getUid()
  {
    return this.uid;
  }
  
  /**
   * Setters store the caller's list reference directly, so later changes to that list show through
   * the getters.
   */
  public void setSubscribePkgList(List pkg)
  {
    this.subscribePkgList = pkg;
  }
  
  public void setSubscribablePkgList(List pkg)
  {
    this.subscribablePkgList = pkg;
  }
}
