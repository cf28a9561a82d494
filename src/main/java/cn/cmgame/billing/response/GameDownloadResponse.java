/*
 * Holds a download URL string and tells the parser how to build and fill it. The schema's factory
 * makes an empty instance, and its one string field maps to downloadUrl through the accessors.
 */
package cn.cmgame.billing.response;

import cn.cmgame.sdk.field.StringField;
import cn.cmgame.sdk.response.BaseResponse;
import cn.cmgame.sdk.schema.MessageSchema;
import cn.cmgame.sdk.schema.ParserRegistry;

public class GameDownloadResponse
  extends BaseResponse
{
  private String downloadUrl;
  
  public static MessageSchema buildSchema()
  {
    MessageSchema schema = new MessageSchema(GameDownloadResponse.class, "gamedownloadresponse")
    {
      @Override
      public ParserRegistry createMessage()
      {
        return new GameDownloadResponse();
      }
    };
    // The field goes through the public accessors, so any logic added to them also applies during
    // parsing.
    schema.getFields().put("downloadurl", new StringField()
    {
      @Override
      public String getString(ParserRegistry message)
      {
        return ((GameDownloadResponse)message).getDownloadUrl();
      }
      
      @Override
      public void setString(ParserRegistry message, String value)
      {
        ((GameDownloadResponse)message).setDownloadUrl(value);
      }
    });
    return schema;
  }
  
  public void setDownloadUrl(String downloadUrl)
  {
    this.downloadUrl = downloadUrl;
  }
  
  public String getDownloadUrl()
  {
    return this.downloadUrl;
  }
}
