/*
 * Requests the lowest discount for a consumption from a billing endpoint and models the reply.
 * requestLowestDiscount packs the caller's identifiers into request parameters, sends them as a
 * POST through an anonymous BaseRequest, and relays success or error to an optional
 * DiscountCallback. buildSchema lets the parser create an empty instance and fill three string
 * fields and two nested objects through the public accessors.
 */
package cn.cmgame.billing.response;

import cn.cmgame.billing.game.DiscountInfo;
import cn.cmgame.billing.game.PromotionInfo;
import cn.cmgame.billing.request.BaseRequest;
import cn.cmgame.billing.request.RequestParams;
import cn.cmgame.sdk.field.ObjectField;
import cn.cmgame.sdk.field.StringField;
import cn.cmgame.sdk.response.BaseResponse;
import cn.cmgame.sdk.schema.MessageSchema;
import cn.cmgame.sdk.schema.ParserRegistry;

public class LowestDiscountResponse extends BaseResponse
{
  private DiscountInfo discountInfo;
  private PromotionInfo promotionInfo;
  private String advicePrice;
  private String discountId;
  private String promotionId;
  
  /**
   * Builds and fires the request in one call; nothing is returned, so the outcome reaches the
   * caller only through callback.
   */
  public static void requestLowestDiscount(String uid, String ub, String spId, String contentId, String channelId, String consumeCode, final DiscountCallback callback)
  {
    RequestParams params = new RequestParams();
    params.put("uid", uid);
    params.put("ub", ub);
    params.put("spId", spId);
    params.put("contentId", contentId);
    params.put("channelId", channelId);
    params.put("consumeCode", consumeCode);
    // serviceId and packageId are always put with empty values rather than left out, so every call
    // sends the same eight keys.
    params.put("serviceId", "");
    params.put("packageId", "");
    
    // The anonymous request supplies the target address, an empty extra-data string and the POST
    // method; send() is invoked immediately after construction.
    new BaseRequest(params)
    {
      @Override
      public String getUrl()
      {
        return "http://billing.example/egsb/discount/getLowestDiscountInfo";
      }
      
      @Override
      public String getExtraData()
      {
        return "";
      }
      
      @Override
      public String getMethod()
      {
        return "POST";
      }
      
      @Override
      public void onSuccess(Object result)
      {
        // A null callback is allowed: the result is then dropped rather than causing a
        // NullPointerException.
        if (callback != null) {
          // The result object is passed on unchanged, without any cast here.
          callback.onSuccess(result);
        }
      }
      
      @Override
      public void onError(String code)
      {
        // Errors are relayed only as the code string, and are likewise ignored when no callback
        // was given.
        if (callback != null) {
          callback.onError(code);
        }
      }
    }.send();
  }
  
  public static MessageSchema buildSchema()
  {
    MessageSchema schema = new MessageSchema(LowestDiscountResponse.class, "lowestdiscountresponse")
    {
      @Override
      public ParserRegistry createMessage()
      {
        return new LowestDiscountResponse();
      }
    };
    // Each field casts message to LowestDiscountResponse, so the schema works only with instances
    // made by its own createMessage.
    schema.getFields().put("discountid", new StringField()
    {
      @Override
      public String getString(ParserRegistry message)
      {
        return ((LowestDiscountResponse)message).getDiscountId();
      }
      
      @Override
      public void setString(ParserRegistry message, String value)
      {
        ((LowestDiscountResponse)message).setDiscountId(value);
      }
    });
    schema.getFields().put("promotionid", new StringField()
    {
      @Override
      public String getString(ParserRegistry message)
      {
        return ((LowestDiscountResponse)message).getPromotionId();
      }
      
      @Override
      public void setString(ParserRegistry message, String value)
      {
        ((LowestDiscountResponse)message).setPromotionId(value);
      }
    });
    // advicePrice is kept as a string exactly as parsed; no numeric conversion happens here.
    schema.getFields().put("adviceprice", new StringField()
    {
      @Override
      public String getString(ParserRegistry message)
      {
        return ((LowestDiscountResponse)message).getAdvicePrice();
      }
      
      @Override
      public void setString(ParserRegistry message, String value)
      {
        ((LowestDiscountResponse)message).setAdvicePrice(value);
      }
    });
    // The two object fields cast the nested value to DiscountInfo or PromotionInfo; a value of
    // another type would raise ClassCastException.
    schema.getFields().put("discountinfo", new ObjectField(DiscountInfo.class)
    {
      @Override
      public void setObject(ParserRegistry message, ParserRegistry value)
      {
        ((LowestDiscountResponse)message).setDiscountInfo((DiscountInfo)value);
      }
      
      @Override
      public ParserRegistry getObject(ParserRegistry message)
      {
        return ((LowestDiscountResponse)message).getDiscountInfo();
      }
    });
    schema.getFields().put("promotioninfo", new ObjectField(PromotionInfo.class)
    {
      @Override
      public void setObject(ParserRegistry message, ParserRegistry value)
      {
        ((LowestDiscountResponse)message).setPromotionInfo((PromotionInfo)value);
      }
      
      @Override
      public ParserRegistry getObject(ParserRegistry message)
      {
        return ((LowestDiscountResponse)message).getPromotionInfo();
      }
    });
    return schema;
  }
  
  public void setDiscountId(String id)
  {
    this.discountId = id;
  }
  
  public String getDiscountId()
  {
    return this.discountId;
  }
  
  public void setPromotionId(String id)
  {
    this.promotionId = id;
  }
  
  public void setAdvicePrice(String price)
  {
    this.advicePrice = price;
  }
  
  public DiscountInfo getDiscountInfo()
  {
    return this.discountInfo;
  }
  
  public PromotionInfo getPromotionInfo()
  {
    return this.promotionInfo;
  }
  
  public String getAdvicePrice()
  {
    return this.advicePrice;
  }
  
  public String getPromotionId()
  {
    return this.promotionId;
  }
  
  public void setDiscountInfo(DiscountInfo info)
  {
    this.discountInfo = info;
  }
  
  public void setPromotionInfo(PromotionInfo info)
  {
    this.promotionInfo = info;
  }
}
