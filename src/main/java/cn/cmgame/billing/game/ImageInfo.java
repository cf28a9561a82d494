/*
 * Holds one image address parsed from data tagged "img". createSchema builds the ParserSchema that
 * creates ImageInfo instances and maps the key "img" onto the url field.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.field.StringField;
import cn.cmgame.sdk.parser.ParserRegistry;
import cn.cmgame.sdk.parser.ParserSchema;

/**
 * 游戏图片信息
 */
public class ImageInfo extends ParserRegistry {

	String url;

	public static ParserSchema createSchema() {
		ParserSchema schema = new ParserSchema(ImageInfo.class, "img") {

			@Override
			public ParserRegistry newInstance() {
				return new ImageInfo();
			}
		};

		// The field key equals the schema tag, so the value set under "img" is written to url.
		schema.getFields().put("img", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((ImageInfo) object).url = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((ImageInfo) object).url;
			}
		});
		return schema;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
