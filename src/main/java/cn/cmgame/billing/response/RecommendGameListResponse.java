/*
 * Represents a list of recommended games plus a total count. buildSchema registers a factory, a
 * list field of GameDetail entries and an int field, both of which write the package-private
 * fields directly.
 */
package cn.cmgame.billing.response;

import cn.cmgame.billing.game.GameDetail;
import cn.cmgame.sdk.field.IntField;
import cn.cmgame.sdk.field.ListField;
import cn.cmgame.sdk.response.ListResponse;
import cn.cmgame.sdk.schema.MessageSchema;
import cn.cmgame.sdk.schema.ParserRegistry;
import java.util.List;

public class RecommendGameListResponse
  extends ListResponse
{
  List gameList;
  /**
   * total has no public accessor here, and as a primitive int it stays 0 unless the int field's
   * setter runs.
   */
  int total;
  
  public static MessageSchema buildSchema()
  {
    MessageSchema schema = new MessageSchema(RecommendGameListResponse.class, "recommendgamelistresponse")
    {
      @Override
      public ParserRegistry createMessage()
      {
        return new RecommendGameListResponse();
      }
    };
    // gameList is null until this list field's setter runs, so callers of getGameList must handle
    // null.
    schema.getFields().put("gamelist", new ListField(GameDetail.class)
    {
      @Override
      public void setList(ParserRegistry message, List list)
      {
        ((RecommendGameListResponse)message).gameList = list;
      }
      
      @Override
      public List getList(ParserRegistry message)
      {
        return ((RecommendGameListResponse)message).gameList;
      }
    });
    // Unlike the list, total is a primitive, so getInt can never yield null for it.
    schema.getFields().put("total", new IntField()
    {

          @Override
          public void setInt(ParserRegistry message, int value)
          {
              ((RecommendGameListResponse)message).total = value;
          }

          @Override
          public int getInt(ParserRegistry message)
          {
              return ((RecommendGameListResponse)message).total;
          }
    });
	return schema;
  }
  
  public List getGameList()
  {
    return this.gameList;
  }
  
  public void setGameList(List gameList)
  {
    this.gameList = gameList;
  }
}
