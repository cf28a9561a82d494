// Stand-in for the billing SDK's ImageCache: type only.
package cn.cmgame.billing.util;

public class ImageCache {
}
