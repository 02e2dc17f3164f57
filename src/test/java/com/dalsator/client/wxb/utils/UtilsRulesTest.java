/*
 * Checks the static form, price, ID number and JSON helpers against fixed inputs, one group of
 * rules per test.
 */
package com.dalsator.client.wxb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the forms and lists rest on: phone, e-mail and postcode checks, prices, ID numbers,
 * and a body that is not JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	@Test
	public void formChecks() {
		// A phone number passes as 11 digits starting with 1; ten digits, a leading space or a
		// leading 2 fail.
		assertTrue(Utils.isPhoneNumberValid("13800000000"));
		assertFalse(Utils.isPhoneNumberValid("1380000000"));
		assertFalse(Utils.isPhoneNumberValid(" 13800000000"));
		assertFalse(Utils.isPhoneNumberValid("23800000000"));
		assertTrue(Utils.isEmail("zhang.san@example.com.cn"));
		assertFalse(Utils.isEmail("zhangsan@example"));
		assertFalse(Utils.isEmail("zhang san@example.com"));
		// A postcode must be exactly six digits, so five digits or a letter fail.
		assertTrue(Utils.checkPost("010000"));
		assertFalse(Utils.checkPost("10000"));
		assertFalse(Utils.checkPost("10000a"));
	}

	@Test
	public void priceInFenShownInYuan() {
		// Prices held in fen come back as yuan with two decimals: 1205 gives 12.05 and 99 gives
		// 0.99.
		assertEquals("50.00", Utils.changePrice(5000));
		assertEquals("12.05", Utils.changePrice(1205));
		assertEquals("0.99", Utils.changePrice(99));
	}

	@Test
	public void idNumberGivesBirthdayAndGender() {
		// Digits 7 to 14 give the birthday, 19900307; the 17th digit gives the gender, odd (1) for
		// 男, and in 11010119920505002X it is 2, even, so 女.
		IdcardInfoExtractor man = new IdcardInfoExtractor("110101199003070011");
		assertEquals(1990, man.getYear());
		assertEquals(3, man.getMonth());
		assertEquals(7, man.getDay());
		assertEquals("男", man.getGender());
		assertEquals("女", new IdcardInfoExtractor("11010119920505002X").getGender());
		// partial input, a day that does not exist, a birthday in the future
		for (String bad : new String[] { "1101011990", "110101199002300011", "110101299001010011", "11010119900307001a" }) {
			// Any rejected number leaves every field at its default, read together as 0-0-0 null.
			IdcardInfoExtractor info = new IdcardInfoExtractor(bad);
			assertEquals(bad, "0-0-0 null", info.getYear() + "-" + info.getMonth() + "-" + info.getDay() + " " + info.getGender());
		}
	}

	@Test
	public void bodyThatIsNotJson() {
		// Empty text, null and an HTML error page all parse to null.
		assertNull(JsonUtils.getObject(""));
		assertNull(JsonUtils.getObject(null));
		assertNull(JsonUtils.getObject("<html>502</html>"));
		// getErrorCode given that null object must not report success.
		assertNotEquals(Params.ERROR_CODE_SUCCESS, JsonUtils.getErrorCode(JsonUtils.getObject("")));
		// An object without a BIZOBJ array still yields an empty array, not null.
		assertEquals(0, JsonUtils.getBIZOBJ_JSONArray(JsonUtils.getObject("{\"errorCode\":10000}")).length());
	}
}
