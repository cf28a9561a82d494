/*
 * Holds one GameDetail for a recommended game. Its schema creates empty instances and maps the
 * nested object field gamedetail straight onto the gameDetail field.
 */
package cn.cmgame.billing.response;

import cn.cmgame.billing.game.GameDetail;
import cn.cmgame.sdk.field.ObjectField;
import cn.cmgame.sdk.response.BaseResponse;
import cn.cmgame.sdk.schema.MessageSchema;
import cn.cmgame.sdk.schema.ParserRegistry;

public class RecommendGameInfoResponse extends BaseResponse
{
  /**
   * Package-private, so the schema's anonymous field assigns it directly instead of calling
   * setGameDetail.
   */
  GameDetail gameDetail;
  
  public static MessageSchema buildSchema()
    {
    MessageSchema schema = new MessageSchema(RecommendGameInfoResponse.class, "recommendgameinforesponse")
    {
      @Override
      public ParserRegistry createMessage()
      {
        return new RecommendGameInfoResponse();
      }
    };
    schema.getFields().put("gamedetail", new ObjectField(GameDetail.class)
    {
      // The incoming value is cast to GameDetail, so the parser must build that type for this key.
      @Override
      public void setObject(ParserRegistry message, ParserRegistry value)
      {
        ((RecommendGameInfoResponse)message).gameDetail = ((GameDetail)value);
      }
      
      @Override
      public ParserRegistry getObject(ParserRegistry message)
      {
        return ((RecommendGameInfoResponse)message).gameDetail;
      }
    });
    return schema;
  }
  
  public void setGameDetail(GameDetail gameDetail) {
    this.gameDetail = gameDetail;
  }
  
  public GameDetail getGameDetail()
  {
    return this.gameDetail;
  }
}
