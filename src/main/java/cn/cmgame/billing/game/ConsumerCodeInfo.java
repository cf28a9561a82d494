/*
 * Model for an exclusive consumer code: the code, the item it redeems and its price, all kept as
 * strings. createParserEntry builds a ParserEntry named "consumercodeinfo" whose accessors read
 * and write these fields directly by key. getPriceAsInt turns the stored price into a number for
 * callers.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.accessor.FieldAccessor;
import cn.cmgame.sdk.parser.ParserEntry;
import cn.cmgame.sdk.parser.ParserRegistry;

/**
 * 专票code信息的类
 */
public class ConsumerCodeInfo extends ParserRegistry {

	String consumerCode; // 专属CODE
	String consumerName;// 兑换专属CODE的道具
	String price; // 兑换专属CODE所用的咪米数量

	public void setConsumerCode(String consumerCode) {
		this.consumerCode = consumerCode;
	}

	public void setConsumerName(String consumerName) {
		this.consumerName = consumerName;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getConsumerCode() {
		return consumerCode;
	}

	public String getConsumerName() {
		return consumerName;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Returns 0 when price is null or not a whole decimal number, since Integer.valueOf throws
	 * NumberFormatException in both cases and the empty catch keeps the default; for example "120"
	 * gives 120 and "12.5" gives 0.
	 */
	public int getPriceAsInt() {
		int giftPrice = 0;
		try {
			giftPrice = Integer.valueOf(price);
		} catch (NumberFormatException e) {
		}
		return giftPrice;
	}

	public static ParserEntry createParserEntry() {
		ParserEntry parserEntry = new ParserEntry(
				ConsumerCodeInfo.class, "consumercodeinfo") {
			@Override
			public ParserRegistry createModel() {
				return new ConsumerCodeInfo();
			}
		};

		parserEntry.getFieldMap().put("consumercode",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((ConsumerCodeInfo) parserRegistry).consumerCode;
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((ConsumerCodeInfo) parserRegistry).consumerCode = value;
					}

				});

		parserEntry.getFieldMap().put("consumername",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((ConsumerCodeInfo) parserRegistry).consumerName;
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String value) {
						((ConsumerCodeInfo) parserRegistry).consumerName = value;
					}

				});

		// The key "price" fills the same string that getPriceAsInt parses, so a non-numeric value
		// stored here later reads as 0.
		parserEntry.getFieldMap().put("price",
				new FieldAccessor() {
					@Override
					public String getValue(ParserRegistry parserRegistry) {
						return ((ConsumerCodeInfo) parserRegistry).price;
					}

					@Override
					public void setValue(ParserRegistry parserRegistry, String price) {
						((ConsumerCodeInfo) parserRegistry).price = price;
					}
				});

		return parserEntry;
	}

}
