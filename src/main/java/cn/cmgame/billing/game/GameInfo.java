/*
 * Holds a game's name, provider names, type, service phone number and list of consumer codes as
 * parsed from a reply. buildSchema registers accessors under the gameinfo tag that write the
 * package-private fields directly, with ConsumerCodeInfo entries filling consumerCodes. The public
 * setters cover only the string fields, so consumerCodes is set solely by the parser. Instances
 * only carry data and send no requests.
 */
package cn.cmgame.billing.game;

import cn.cmgame.sdk.accessor.ListAccessor;
import cn.cmgame.sdk.accessor.StringAccessor;
import cn.cmgame.sdk.parser.ParserRegistry;
import cn.cmgame.sdk.parser.ParserSchema;

import java.util.List;

public class GameInfo extends ParserRegistry {
	public static final String TAG = "gameinfo";

	/**
	 * Fields are package-private so the nested accessors and other classes in this package can
	 * write them without setters.
	 */
	String gameName;

	String cpName;

	String customerServiceTel;

	String gameType;

	String gameCpName;
	/**
	 * Raw list of ConsumerCodeInfo entries; it stays null until the parser meets consumercodelist,
	 * and getConsumerCodes returns that null as is.
	 */
	List consumerCodes;

	/**
	 * Keys are lowercase forms of the field names, with customerservicetel for the phone field;
	 * cpname and gamecpname are separate keys that feed separate fields.
	 */
	public static ParserSchema buildSchema() {

		ParserSchema schema = new ParserSchema(GameInfo.class, GameInfo.TAG) {
			@Override
			public ParserRegistry createInstance() {
				return new GameInfo();
			}
		};

		// The list accessor is given ConsumerCodeInfo.class as its element type and writes the
		// field directly, because no setter exists for it.
		schema.getFields().put(
				"consumercodelist",
				new ListAccessor(ConsumerCodeInfo.class) {
					@Override
					public void setList(ParserRegistry instance,
							List list) {
						((GameInfo) instance).consumerCodes = list;
					}

					@Override
					public List getList(
							ParserRegistry instance) {
						return ((GameInfo) instance).consumerCodes;
					}
				});

		schema.getFields().put("gamename", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((GameInfo) instance).gameName = s; 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((GameInfo) instance).gameName;

			}
		});

		schema.getFields().put("cpname", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((GameInfo) instance).cpName = s; 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((GameInfo) instance).cpName;

			}
		});

		schema.getFields().put("gamecpname", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((GameInfo) instance).gameCpName = s; 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((GameInfo) instance).gameCpName;

			}
		});

		schema.getFields().put("gametype", new StringAccessor() {

			@Override
			public void setString(ParserRegistry instance,
					String s) {
				((GameInfo) instance).gameType = s; 

			}

			@Override
			public String getString(
					ParserRegistry instance) {
				return ((GameInfo) instance).gameType;

			}
		});

		schema.getFields().put("customerservicetel",
				new StringAccessor() {

					@Override
					public void setString(
							ParserRegistry instance,
							String s) {
						((GameInfo) instance).customerServiceTel = s; 

					}

					@Override
					public String getString(
							ParserRegistry instance) {
						return ((GameInfo) instance).customerServiceTel;

					}
				});

		return schema;
	}

	public void setGameCpName(String gameCpName) {
		this.gameCpName = gameCpName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setCustomerServiceTel(String customerServiceTel) {
		this.customerServiceTel = customerServiceTel;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public String getGameCpName() {
		return gameCpName;
	}

	public String getGameName() {
		return gameName;
	}

	public String getCustomerServiceTel() {
		return customerServiceTel;
	}

	public String getGameType() {
		return gameType;
	}

	public String getCpName() {
		return cpName;
	}

	public List getConsumerCodes() {
		return consumerCodes;
	}
}
