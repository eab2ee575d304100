/*
 * Drives data-sheet instruments and their points through setValue on a plan that is created anew
 * for each test, then asserts either the values that each field change recalculates on the points
 * or the error key that refuses the change. Helpers build an analog instrument with an input range
 * of 0-100 and an output range of 4-20, add numbered points at given inputs, and compare
 * attributes by their formatted strings, so every expectation also fixes the precision and the
 * locale. The last test bypasses the records and calls PlusCDSCalculation directly on detached
 * instrument and point objects, checking how errors are measured against the tolerance limits.
 */
package psdi.plusc.app.pluscds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusc.app.pluscds.pluscmobilecommon.PlusCDSCalculation;
import psdi.plusc.app.pluscds.pluscmobilecommon.PlusCWODSInstrTO;
import psdi.plusc.app.pluscds.pluscmobilecommon.PlusCWODSPointTO;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXApplicationWarningException;
import psdi.util.MXException;

/**
 * The instrument and point jobs T1-T5: fields set with setValue so PlusCFldToleranceUpdate and
 * PlusCFldDSInternationalization run, each from a fresh database through the stand-in; then
 * rules of the calculation the jobs do not reach.
 */
class PlusCFldToleranceUpdateTest
{
	private MXServer server;
	private MboSetRemote plans;
	private MboRemote plan;

	@BeforeEach
	void start() throws Exception
	{
		// The server is started again before every test, and the plan added here stays unsaved
		// until a test calls plans.save().
		server = MXServer.start();
		plans = server.getMboSet("PLUSDSPLAN", new UserInfo("WILSON", Locale.US, "EN"));
		plan = plans.add();
		plan.setValue("description", "Pressure transmitter");
	}

	/** An analog instrument 0-100 in, 4-20 out, tolerance 1 of -0.5/+0.5 EU on the output side. */
	private MboRemote instrument(String instrseq) throws Exception
	{
		// Input 50 maps to 4 + 50/100 × 16 = 12, and tolerance 1 of ±0.5 EU puts its limits at
		// 11.5 and 12.5; most expected numbers below start from this instrument.
		MboRemote instr = plan.getMboSet("PLUSCDSINSTR").add();
		set(instr, "INSTRSEQ", instrseq, "PLANTYPE", "ANALOG", "INPUTPRECISION", "2", "OUTPUTPRECISION", "2",
			"INSTRCALRANGEFROM", "0", "INSTRCALRANGETO", "100", "INSTROUTRANGEFROM", "4", "INSTROUTRANGETO", "20",
			"OUTPUTRANGE", "1", "TOL1TYPE", "EU", "TOL1LOWERVALUE", "-0.5", "TOL1UPPERVALUE", "0.5");
		return instr;
	}

	/** Points at the given nominal inputs. */
	private MboRemote[] points(MboRemote instr, String... inputs) throws Exception
	{
		MboSetRemote set = instr.getMboSet("PLUSCDSINSTRPOINTS");
		// Points are numbered from 1 in the order of the inputs given, so points[0] carries POINT
		// 1.
		MboRemote[] points = new MboRemote[inputs.length];
		for (int i = 0; i < inputs.length; i++)
		{
			points[i] = set.add();
			points[i].setValue("POINT", String.valueOf(i + 1), 11L);
			points[i].setValue("INPUTVALUE", inputs[i]);
		}
		return points;
	}

	private static void set(MboRemote mbo, String... pairs) throws Exception
	{
		// Arguments alternate between attribute name and value and are applied in order, so a
		// later pair sees the effects of the earlier ones.
		for (int i = 0; i < pairs.length; i += 2)
			mbo.setValue(pairs[i], pairs[i + 1]);
	}

	/** Asserts attribute=value pairs, e.g. "OUTPUTVALUE=12.00". */
	private static void check(MboRemote mbo, String... expected) throws Exception
	{
		for (String e : expected)
		{
			// The limit of 2 keeps the empty trailing part, so "TOL2LOWER=" asserts an empty
			// string instead of yielding a one-element array, and a value may itself contain "=".
			String[] p = e.split("=", 2);
			// getString returns the value formatted with the field's precision and the user's
			// locale, so "12.00" and "12" do not match.
			assertEquals(p[1], mbo.getString(p[0]), p[0]);
		}
	}

	/** setValue is refused with the key and the field keeps its value. */
	private static MXException refused(String key, MboRemote mbo, String attr, String value) throws Exception
	{
		// The value is captured first so the final assertion can show that the refused setValue
		// left the field unchanged.
		String before = mbo.getString(attr);
		MXException e = assertThrows(MXException.class, () -> mbo.setValue(attr, value));
		assertEquals(key, e.getErrorKey(), attr + "=" + value);
		assertEquals(before, mbo.getString(attr));
		return e;
	}

	@Test
	void instrumentFieldsAreChecked() throws Exception
	{
		MboRemote instr = instrument("1");
		points(instr, "0", "50", "100");
		refused("invalidnumber", instr, "INSTRCALRANGETO", "abc");
		refused("PlusPrecisionValueUpper", instr, "INPUTPRECISION", "11");
		refused("PlusPrecisionValueLower", instr, "OUTPUTPRECISION", "-1");
		// A positive tolerance lower value, a negative RON upper value and a negative sum span are
		// each refused under their own key.
		refused("PlusFromValueOutOfRange", instr, "TOL2LOWERVALUE", "0.3");
		refused("PlusToValueOutOfRange", instr, "RON1UPPERVALUE", "-1");
		refused("PlusTolSumFieldOutOfRange", instr, "TOL3SUMSPAN", "-2");
		// With points at 0, 50 and 100, an input range of 0-80 would leave the point at 100
		// outside it; shrinking the output range to 4-16 is refused against the points as well.
		refused("PlusPointInputsOutOfRange", instr, "INSTRCALRANGETO", "80");
		refused("PlusPointOutputsOutOfRange", instr, "INSTROUTRANGETO", "16");

		// Once the output range's upper end is emptied, square root can no longer be switched on.
		instr.setValue("INSTROUTRANGETO", "");
		refused("CannotSquareRootEmptyFields", instr, "SQUAREROOT", "1");

		// A second instrument with a descending output, 20 down to 4, refuses square root; after
		// it is made DISCRETE it accepts only EU tolerances.
		MboRemote descending = plan.getMboSet("PLUSCDSINSTR").add();
		set(descending, "INSTRSEQ", "2", "INSTRCALRANGEFROM", "0", "INSTRCALRANGETO", "10",
			"INSTROUTRANGEFROM", "20", "INSTROUTRANGETO", "4");
		refused("CannotAddFromLowerThanToSquareRoot", descending, "SQUAREROOT", "1");

		descending.setValue("PLANTYPE", "DISCRETE");
		refused("OnlyEUAllowed", descending, "TOL1TYPE", "%SPAN");
	}

	@Test
	void nominalInputGivesOutputPercentRonAndToleranceLimits() throws Exception
	{
		MboRemote instr = instrument("1");
		set(instr, "RON1TYPE", "EU", "RON1LOWERVALUE", "-1", "RON1UPPERVALUE", "1.5");
		MboRemote[] p = points(instr, "0", "50", "100");
		// At input 0 the output is 4.00 and tolerance 1 spans 3.50-4.50, while RON applies on the
		// input side: 0 - 1 = -1.00.
		check(p[0], "OUTPUTVALUE=4.00", "INPUTPERCENT=0.00", "TOL1LOWER=3.50", "TOL1UPPER=4.50", "RON1LOWER=-1.00");
		// At 50 the output is 12.00 and RON spans 49.00-51.50; tolerance 2 has neither a type nor
		// values, so its limits stay empty.
		check(p[1], "INPUTVALUE=50.00", "OUTPUTVALUE=12.00", "INPUTPERCENT=50.00", "TOL1LOWER=11.50", "TOL1UPPER=12.50",
			"RON1LOWER=49.00", "RON1UPPER=51.50", "TOL2LOWER=", "TOL2UPPER=");
		check(p[2], "OUTPUTVALUE=20.00", "INPUTPERCENT=100.00", "TOL1LOWER=19.50", "TOL1UPPER=20.50");

		// 120 and -0.5 both lie outside 0-100; on a descending range from 100 to 0, -5 is refused
		// too, so the check does not depend on which end is larger.
		refused("PlusNominalInputOutOfRange", p[1], "INPUTVALUE", "120");
		refused("PlusNominalInputOutOfRange", p[1], "INPUTVALUE", "-0.5");
		MboRemote descending = plan.getMboSet("PLUSCDSINSTR").add();
		set(descending, "INSTRSEQ", "2", "INSTRCALRANGEFROM", "100", "INSTRCALRANGETO", "0");
		refused("PlusNominalInputOutOfRange", points(descending, "50")[0], "INPUTVALUE", "-5");
		// At 25 the output is 4 + 0.25 × 16 = 8.00, the limits are 7.50-8.50 and RON spans
		// 24.00-26.50.
		p[1].setValue("INPUTVALUE", "25");
		check(p[1], "OUTPUTVALUE=8.00", "INPUTPERCENT=25.00", "TOL1LOWER=7.50", "TOL1UPPER=8.50", "RON1LOWER=24.00");
		plans.save();

		// Reading the point again through a new set after the save shows that the recalculated
		// values were stored.
		MboRemote saved = server.getMboSet("PLUSDSPLAN", plan.getUserInfo()).getMbo(0)
			.getMboSet("PLUSCDSINSTR").getMbo(0).getMboSet("PLUSCDSINSTRPOINTS").getMbo(1);
		check(saved, "OUTPUTVALUE=8.00", "TOL1UPPER=8.50", "RON1UPPER=26.50");
	}

	@Test
	void instrumentChangesRecalculateItsPoints() throws Exception
	{
		MboRemote instr = instrument("1");
		MboRemote[] p = points(instr, "0", "50", "100");
		// The output span becomes 20, so input 50 gives 4 + 0.5 × 20 = 14.00.
		instr.setValue("INSTROUTRANGETO", "24");
		check(p[1], "OUTPUTVALUE=14.00", "TOL1LOWER=13.50", "TOL1UPPER=14.50");
		// %SPAN takes the tolerance as a percent of the output span: 0.5% of 20 = 0.1 gives
		// 13.90-14.10, and an upper value of 1% gives 0.2, or 14.20.
		instr.setValue("TOL1TYPE", "%SPAN");
		check(p[1], "TOL1LOWER=13.90", "TOL1UPPER=14.10");
		instr.setValue("TOL1UPPERVALUE", "1");
		check(p[1], "TOL1UPPER=14.20");
		// With CLIPLIMITS on, limits are held inside the output range: at 4.00 the lower limit of
		// 3.90 becomes 4.00, and at 24.00 the upper limit of 24.20 becomes 24.00.
		instr.setValue("CLIPLIMITS", "1");
		check(p[0], "TOL1LOWER=4.00", "TOL1UPPER=4.20");
		check(p[2], "TOL1LOWER=23.90", "TOL1UPPER=24.00");
		// Changing a precision reformats the values already on the points: three decimals for the
		// output limits here, then one decimal for the input and RON below.
		instr.setValue("OUTPUTPRECISION", "3");
		check(p[1], "TOL1LOWER=13.900", "TOL1UPPER=14.200");
		set(instr, "RON1TYPE", "%SPAN", "RON1LOWERVALUE", "-2", "RON1UPPERVALUE", "2");
		check(p[1], "RON1LOWER=48.00", "RON1UPPER=52.00");
		instr.setValue("INPUTPRECISION", "1");
		check(p[1], "INPUTVALUE=50.0", "RON1LOWER=48.0", "RON1UPPER=52.0");

		// Tolerance 1 is now -0.5%SPAN, that is -0.1; a tolerance 2 lower value of -0.05 EU would
		// be tighter and is refused as a warning, while -0.5 gives 14 - 0.5 = 13.500 and the unset
		// upper limit stays empty.
		instr.setValue("TOL2TYPE", "EU");
		MXException e = refused("PlusTolNotTightToWide", instr, "TOL2LOWERVALUE", "-0.05");
		assertInstanceOf(MXApplicationWarningException.class, e);
		instr.setValue("TOL2LOWERVALUE", "-0.5");
		check(p[1], "TOL2LOWER=13.500", "TOL2UPPER=");
	}

	@Test
	void discretePlansAndToleranceFormsLockFields() throws Exception
	{
		MboRemote instr = instrument("1");
		MboRemote[] p = points(instr, "50");
		// Tolerance 1 already has a type and values, so its sum fields are locked.
		assertTrue(instr.getMboValueData("TOL1SUMEU_NP").isReadOnly());
		refused("readonly", instr, "TOL1SUMDIRECTION", "+/-");

		set(instr, "TOL2SUMDIRECTION", "+/-", "TOL2SUMEU", "0.5", "TOL2SUMSPAN", "1");
		check(p[0], "TOL2LOWER=11.34", "TOL2UPPER=12.66");
		refused("readonly", instr, "TOL2TYPE", "EU");
		// Direction "+" keeps only the upper limit; clearing every sum field empties both limits
		// and unlocks the plain value fields.
		instr.setValue("TOL2SUMDIRECTION", "+");
		check(p[0], "TOL2LOWER=", "TOL2UPPER=12.66");
		set(instr, "TOL2SUMDIRECTION", "", "TOL2SUMEU", "", "TOL2SUMSPAN", "");
		check(p[0], "TOL2LOWER=", "TOL2UPPER=");
		assertFalse(instr.getMboValueData("TOL2LOWERVALUE_NP").isReadOnly());

		// DISCRETE clears the ranges and the output precision, resets square root and clipping,
		// keeps the tolerance values, and locks the range and sum fields.
		instr.setValue("PLANTYPE", "DISCRETE");
		check(instr, "INSTRCALRANGEFROM=", "INSTRCALRANGETO=", "INSTROUTRANGETO=", "OUTPUTPRECISION=", "SQUAREROOT=0",
			"CLIPLIMITS=0", "TOL1LOWERVALUE=-0.50");
		assertTrue(instr.getMboValueData("INSTRCALRANGEFROM_NP").isReadOnly());
		assertTrue(instr.getMboValueData("TOL1SUMEU_NP").isReadOnly());
		refused("readonly", instr, "OUTPUTPRECISION", "2");
		// Discrete limits are centred on the setpoint: 7 ± 0.5 gives 6.50-7.50.
		p[0].setValue("SETPOINTVALUE", "7");
		check(p[0], "SETPOINTVALUE=7.00", "TOL1LOWER=6.50", "TOL1UPPER=7.50");

		instr.setValue("PLANTYPE", "ANALOG");
		assertFalse(instr.getMboValueData("INSTRCALRANGEFROM_NP").isReadOnly());
	}

	@Test
	void numbersFollowTheUsersLocale() throws Exception
	{
		points(instrument("1"), "50");
		// The plan is saved by a user with a US locale and read back by a user with a German
		// locale.
		plans.save();

		MboRemote instr = server.getMboSet("PLUSDSPLAN", new UserInfo("MUELLER", Locale.GERMANY, "DE")).getMbo(0)
			.getMboSet("PLUSCDSINSTR").getMbo(0);
		MboRemote point = instr.getMboSet("PLUSCDSINSTRPOINTS").getMbo(0);
		// The plain and the _NP attributes are both formatted for the reading user, with a comma
		// as the decimal separator.
		check(instr, "INSTRCALRANGETO_NP=100,00", "TOL1LOWERVALUE_NP=-0,50");
		check(point, "INPUTVALUE_NP=50,00", "OUTPUTVALUE_NP=12,00", "TOL1UPPER_NP=12,50");

		// "12,5" entered through the _NP field stores 12.5, which gives an output of 4 + 0.125 ×
		// 16 = 6.00 and limits of 5.50-6.50.
		point.setValue("INPUTVALUE_NP", "12,5");
		assertEquals(12.5, point.getDouble("INPUTVALUE"));
		check(point, "INPUTVALUE=12,50", "INPUTVALUE_NP=12,50", "OUTPUTVALUE=6,00", "OUTPUTVALUE_NP=6,00", "INPUTPERCENT=12,50",
			"TOL1LOWER=5,50", "TOL1LOWER_NP=5,50", "TOL1UPPER=6,50");
		// Raising the instrument's upper value to 0,75 moves the point's upper limit to 6 + 0.75 =
		// 6.75.
		instr.setValue("TOL1UPPERVALUE_NP", "0,75");
		check(instr, "TOL1UPPERVALUE=0,75");
		check(point, "TOL1UPPER=6,75");
	}

	@Test
	void squareRootUrvAndInputSideLimits() throws Exception
	{
		MboRemote instr = instrument("1");
		MboRemote[] p = points(instr, "25", "50");
		// With square root on, output = 4 + 16 × √(input/100): 25 gives 4 + 16 × 0.5 = 12.00 and
		// 50 gives 4 + 16 × 0.7071 = 15.31.
		instr.setValue("SQUAREROOT", "1");
		check(p[0], "OUTPUTVALUE=12.00", "TOL1LOWER=11.50");
		check(p[1], "OUTPUTVALUE=15.31");
		// %URV takes a percent of the output's upper range value of 20: 0.5% is 0.1, giving
		// 11.90-12.10.
		instr.setValue("TOL1TYPE", "%URV");
		check(p[0], "TOL1LOWER=11.90", "TOL1UPPER=12.10");

		instr.setValue("SQUAREROOT", "0");
		// OUTPUTRANGE 0 moves the tolerance to the input side, where %URV of the input's upper
		// value 100 gives 25 - 0.5 = 24.50 and 25 + 1 = 26.00, while the output is linear again at
		// 8.00.
		instr.setValue("OUTPUTRANGE", "0");
		instr.setValue("TOL1UPPERVALUE", "1");
		check(p[0], "OUTPUTVALUE=8.00", "TOL1LOWER=24.50", "TOL1UPPER=26.00");
		// Clearing the lower end of the input range empties the output and the percent, yet the
		// input-side limits stay at 24.50-26.00.
		instr.setValue("INSTRCALRANGEFROM", "");
		check(p[0], "OUTPUTVALUE=", "INPUTPERCENT=", "TOL1LOWER=24.50", "TOL1UPPER=26.00");
		instr.setValue("INSTRCALRANGEFROM", "0");
		check(p[0], "OUTPUTVALUE=8.00");
	}

	@Test
	void errorsAreSignedDistancesBeyondTheCrossedLimit() throws Exception
	{
		// The transfer objects are filled with setValue(..., false) and joined through
		// setPlusCWODSInstrTO, with no records behind them; Locale.US fixes how the error strings
		// are formatted.
		PlusCWODSInstrTO instr = new PlusCWODSInstrTO();
		PlusCWODSPointTO point = new PlusCWODSPointTO();
		String[] values = {"PLANTYPE", "ANALOG", "INPUTPRECISION", "2", "OUTPUTPRECISION", "2", "INSTRCALRANGEFROM", "0",
			"INSTRCALRANGETO", "100", "INSTROUTRANGEFROM", "4", "INSTROUTRANGETO", "20", "OUTPUTRANGE", "1",
			"TOL1TYPE", "EU", "TOL1LOWERVALUE", "-0.5", "TOL1UPPERVALUE", "0.5", "PROCESSEUFACTOR", "2"};
		for (int i = 0; i < values.length; i += 2)
			instr.setValue(values[i], values[i + 1], false);
		point.setValue("INPUTVALUE", "50", false);
		point.setValue("OUTPUTVALUE", "12.00", false);
		point.setLocale(Locale.US);
		point.setPlusCWODSInstrTO(instr);
		PlusCDSCalculation calculation = new PlusCDSCalculation();

		// Each row gives the as-found output, then the expected ERROR1, OUTERROR and PROERROR:
		// 12.8 lies 0.30 beyond the 12.5 limit, 0.80 from nominal 12, and 0.80 × PROCESSEUFACTOR 2
		// = 1.60; 11.2 mirrors this with negative signs; 12.3 is inside, so ERROR1 is 0.00 while
		// the deviations remain.
		String[][] cases = {{"12.8", "0.30", "0.80", "1.60"}, {"11.2", "-0.30", "-0.80", "-1.60"}, {"12.3", "0.00", "0.30", "0.60"}};
		for (String[] c : cases)
		{
			point.setValue("ASFOUNDOUTPUT", c[0], false);
			// doUpdateErrorValues returns true only for the in-tolerance row, and ERROR2 stays
			// empty because tolerance 2 is not set.
			assertEquals(c[1].equals("0.00"), calculation.doUpdateErrorValues(point, "ASFOUND", true), c[0]);
			assertEquals(c[1], point.getString("ASFOUNDERROR1"), c[0]);
			assertEquals(c[2], point.getString("ASFOUNDOUTERROR"), c[0]);
			assertEquals(c[3], point.getString("ASFOUNDPROERROR"), c[0]);
			assertEquals("", point.getString("ASFOUNDERROR2"));
		}
	}
}
