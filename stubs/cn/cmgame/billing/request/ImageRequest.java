// Stand-in for the billing SDK's ImageRequest: never loads an image.
package cn.cmgame.billing.request;

import android.graphics.Bitmap;

public class ImageRequest extends BaseRequest {

	public void onImageLoaded(Bitmap bitmap) {
	}
}
