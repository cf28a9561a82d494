/*
 * Describes one game promotion parsed from "promotioninfo" data. createSchema maps five string
 * keys and one boolean key onto the package-private fields, and plain getters and setters expose
 * the same fields to other code. Start and end times are kept as the raw strings received, so
 * comparing or formatting them is left to callers.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.field.BooleanField;
import cn.cmgame.sdk.field.StringField;
import cn.cmgame.sdk.parser.ParserRegistry;
import cn.cmgame.sdk.parser.ParserSchema;

/**
 * 游戏促销信息
 */
public class PromotionInfo extends ParserRegistry {

	/**
	 * Every member here is a string; no type, date or range checks apply.
	 */
	String promotionId, promotionName, promotionType, startTime, endTime;

	/**
	 * Stays false until it is set through the schema or setDoubleDiscount.
	 */
	boolean doubleDiscount;

	public static ParserSchema createSchema() {
		// Each accessor below casts its ParserRegistry argument to PromotionInfo, so this schema
		// fits only objects made by newInstance or otherwise of this type.
		ParserSchema schema = new ParserSchema(PromotionInfo.class, "promotioninfo") {

			@Override
			public ParserRegistry newInstance() {
				return new PromotionInfo();
			}
		};

		schema.getFields().put("promotionid", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((PromotionInfo) object).promotionId = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((PromotionInfo) object).promotionId;
			}
		});
		schema.getFields().put("promotiontype", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((PromotionInfo) object).promotionType = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((PromotionInfo) object).promotionType;
			}
		});
		schema.getFields().put("promotionname", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((PromotionInfo) object).promotionName = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((PromotionInfo) object).promotionName;
			}
		});

		schema.getFields().put("starttime", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((PromotionInfo) object).startTime = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((PromotionInfo) object).startTime;
			}
		});
		schema.getFields().put("endtime", new StringField() {

			@Override
			public void set(ParserRegistry object, String value) {
				((PromotionInfo) object).endTime = value;
			}

			@Override
			public String get(ParserRegistry object) {
				return ((PromotionInfo) object).endTime;
			}
		});

		// Unlike the other keys, this one uses a BooleanField, whose setBoolean/getBoolean pair
		// replaces set/get. How text becomes true or false is decided by BooleanField, not here;
		// the key "isdoublediscount" maps onto doubleDiscount.
		schema.getFields().put("isdoublediscount", new BooleanField() {

			@Override
			public void setBoolean(ParserRegistry object, boolean value) {
				((PromotionInfo) object).doubleDiscount = value;
			}

			@Override
			public boolean getBoolean(ParserRegistry object) {
				return ((PromotionInfo) object).doubleDiscount;
			}
		});
		return schema;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public void setPromotionName(String promotionName) {
		this.promotionName = promotionName;
	}

	public void setPromotionType(String promotionType) {
		this.promotionType = promotionType;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public String getPromotionName() {
		return promotionName;
	}

	public String getPromotionType() {
		return promotionType;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public boolean isDoubleDiscount() {
		return doubleDiscount;
	}

	public void setDoubleDiscount(boolean doubleDiscount) {
		this.doubleDiscount = doubleDiscount;
	}

	/**
	 * Set apart from the other setters, but it writes the same startTime field that the
	 * "starttime" key fills.
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
