/*
 * Callback that receives a request's result object on success.
 */
package cn.cmgame.billing.response;

import cn.cmgame.sdk.callback.RequestCallback;

public abstract class DiscountCallback
  extends RequestCallback
{
  public abstract void onSuccess(Object result);
}
