package psdi.plusc.app.pluscds.pluscmobilecommon;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * The calibration arithmetic of a point, worked on its transfer object and its instrument's. The
 * instrument is the TO attached with setPlusCDSInstTO or setPlusCWODSInstrTO; with none attached
 * the methods change nothing (and report true). Numbers are read and written as text in the
 * point TO's locale. Plan type, tolerance types and directions are expected as internal values
 * (ANALOG/DISCRETE, EU/%SPAN/%READING/%URV, +/-, +, -).
 */
public class PlusCDSCalculation {

	/**
	 * Number of tolerances, 1 (tightest) to 4 (widest).
	 */
	private static final int TOLS_QTDE = 4;

	/**
	 * Most fraction digits written when a value is not rounded to a precision.
	 */
	private static final int MAXFRACTION = 10;

	/**
	 * Holds no state; every method reads the point and its instrument afresh, so one instance can
	 * serve any point.
	 */
	public PlusCDSCalculation() {
	}

	/**
	 * The instrument's calibration range {INSTRCALRANGEFROM, INSTRCALRANGETO} as numbers. An empty
	 * from is minus infinity and an empty to is plus infinity.
	 */
	public static double[] directionCheck(PlusCMboRemote instr, Locale locale)
	throws MXException {
		// Open ends are infinite, so any value passes on that side. Example: from 5, to empty
		// gives {5.0, +Infinity}.
		double from = Double.NEGATIVE_INFINITY;
		double to = Double.POSITIVE_INFINITY;
		if (!instr.isNull("INSTRCALRANGEFROM"))
			from = toDouble(instr.getString("INSTRCALRANGEFROM"), locale);
		if (!instr.isNull("INSTRCALRANGETO"))
			to = toDouble(instr.getString("INSTRCALRANGETO"), locale);
		return new double[] {from, to};
	}

	/**
	 * Sets TOLnLOWER/TOLnUPPER of each defined tolerance around the point's nominal value and
	 * clears the others (all of them when the point has no nominal value). For a field starting
	 * with ASFOUND or ASLEFT it sets that prefix's TOLnLOWER/TOLnUPPER too, around the nominal at
	 * the applied input. Returns false when the defined bands are not nested from tight (1) to
	 * wide (4).
	 */
	public boolean doUpdateTolValues(PlusCMboRemote point, String fieldName)
	throws MXException {
		// With no instrument attached nothing is written, and true means there is no nesting
		// failure to report.
		PointData d = read(point);
		if (d == null)
			return true;

		String prefix = null;
		// Prefixes match without regard to case; any other field name, or null, leaves the ASFOUND
		// and ASLEFT limits untouched.
		if (fieldName != null && fieldName.toUpperCase().startsWith("ASFOUND")) prefix = "ASFOUND";
		if (fieldName != null && fieldName.toUpperCase().startsWith("ASLEFT")) prefix = "ASLEFT";

		int precision = d.sidePrecision();
		Double nominal = nominalAt(d, null);
		// Null when there is no nominal, which clears the prefixed limits; with prefix+INPUT empty
		// it equals the main nominal.
		Double applied = (prefix == null ? null : nominalAt(d, prefix));
		Double[][] bands = new Double[TOLS_QTDE + 1][];
		// All four tolerances are written before nesting is checked, so the limits are stored even
		// when false is returned.
		for (int n = 1; n <= TOLS_QTDE; n++) {
			// Bands are rounded before they are kept, so the nesting check compares the same
			// limits that are written.
			bands[n] = (nominal == null ? null : band(d, n, nominal.doubleValue(), true));
			writeBand(d, "TOL" + n, bands[n], precision);

			if (prefix != null) {
				// Prefixed bands are only written; they take no part in the nesting check.
				writeBand(d, prefix + "TOL" + n, applied == null ? null : band(d, n, applied.doubleValue(), true), precision);
			}
		}

		// Tight to wide: each defined band lies inside every wider defined band.
		for (int i = 1; i <= TOLS_QTDE; i++) {
			for (int j = i + 1; j <= TOLS_QTDE; j++) {
				// An undefined tolerance, or a limit empty on either side, is passed over.
				// Example: TOL1 {9, 11} and TOL2 {9.5, 12} fail because 9.5 > 9.
				if (bands[i] == null || bands[j] == null) continue;
				if (bands[i][0] != null && bands[j][0] != null && bands[j][0].doubleValue() > bands[i][0].doubleValue())
					return false;
				if (bands[i][1] != null && bands[j][1] != null && bands[i][1].doubleValue() > bands[j][1].doubleValue())
					return false;
			}
		}
		return true;
	}

	/**
	 * Sets prefix+ERRORn for each defined tolerance: 0 when the measurement lies inside the band,
	 * else its signed distance beyond the crossed limit (other ERRORn are cleared). The measurement
	 * is prefix+OUTPUT (discrete plans: prefix+SETPOINT); on the input side a measured output is
	 * taken back to input units first. Also sets prefix+OUTERROR (measured minus expected output)
	 * and prefix+PROERROR (OUTERROR times PROCESSEUFACTOR, at the input precision, when the factor
	 * is set). With round, limits, measurement and errors are rounded to the side's precision;
	 * without, errors keep up to MAXFRACTION digits. An empty measurement clears these fields and
	 * gives true; otherwise false when any ERRORn is not 0.
	 */
	public boolean doUpdateErrorValues(PlusCMboRemote point, String prefix, boolean round)
	throws MXException {
		PointData d = read(point);
		if (d == null)
			return true;

		// Discrete plans measure at SETPOINT and take their nominal from SETPOINTVALUE.
		String measuredName = (d.discrete ? prefix + "SETPOINT" : prefix + "OUTPUT");
		Double nominal = nominalAt(d, prefix);
		// Either gap clears every error field, so errors from an earlier reading do not remain.
		if (point.isNull(measuredName) || nominal == null) {
			for (int n = 1; n <= TOLS_QTDE; n++)
				point.setValue(prefix + "ERROR" + n, "", true);
			point.setValue(prefix + "OUTERROR", "", true);
			point.setValue(prefix + "PROERROR", "", true);
			return true;
		}

		int precision = d.sidePrecision();
		// Unrounded errors keep up to MAXFRACTION digits but still show at least the side's
		// precision.
		int maxDigits = (round ? precision : MAXFRACTION);
		double measuredOutput = number(d, point, measuredName);
		// On the analog input side the band is in input units, so the measured output goes back
		// through inverse. Example: input 0..100, output 4..20, output 12 gives input 50.
		double measured = (!d.discrete && !d.outputSide ? inverse(d, measuredOutput) : measuredOutput);
		// Rounded before the comparison, so a reading equal to a limit at the side's precision
		// counts as inside.
		if (round) measured = round(measured, precision);

		boolean inside = true;
		for (int n = 1; n <= TOLS_QTDE; n++) {
			Double[] band = band(d, n, nominal.doubleValue(), round);
			if (band == null) {
				point.setValue(prefix + "ERROR" + n, "", true);
				continue;
			}
			double error = 0.0;
			// The error is signed: negative below the lower limit, positive above the upper.
			// Example: band {9.8, 10.2}, measured 10.5 gives 0.3.
			if (band[0] != null && measured < band[0].doubleValue()) {
				error = measured - band[0].doubleValue();
			} else if (band[1] != null && measured > band[1].doubleValue()) {
				error = measured - band[1].doubleValue();
			}
			if (round) error = round(error, precision);
			// Being outside any defined band, the tightest included, is enough to give false.
			if (error != 0.0) inside = false;
			write(d, prefix + "ERROR" + n, Double.valueOf(error), precision, maxDigits);
		}

		// Uses the reading before inverse, so OUTERROR stays in output units even when the bands
		// are on the input side. Example: measured 12.2, expected 12 gives 0.2.
		double outError = measuredOutput - expectedOutput(d, prefix);
		write(d, prefix + "OUTERROR", Double.valueOf(outError), d.outputPrecision, round ? d.outputPrecision : MAXFRACTION);

		if (d.instr.isNull("PROCESSEUFACTOR")) {
			point.setValue(prefix + "PROERROR", "", true);
		} else {
			// Example: OUTERROR 0.2 with PROCESSEUFACTOR 6.25 gives PROERROR 1.25, written at the
			// input precision.
			double proError = outError * number(d, d.instr, "PROCESSEUFACTOR");
			write(d, prefix + "PROERROR", Double.valueOf(proError), d.inputPrecision, round ? d.inputPrecision : MAXFRACTION);
		}
		return inside;
	}

	/**
	 * OUTPUTVALUE = transfer(INPUTVALUE) at the output precision (cleared when an output range end is
	 * set but the ranges are incomplete), and INPUTPERCENT its share of the input span at the input
	 * precision (cleared without an input range). A point without an input value is left as it is.
	 * With alsoTolerances the tolerance limits follow (doUpdateTolValues with the TO's field name).
	 */
	public void doUpdateOutputValue(PlusCMboRemote point, boolean alsoTolerances)
	throws MXException {
		PointData d = read(point);
		if (d == null)
			return;

		// An empty input leaves OUTPUTVALUE and INPUTPERCENT as they were rather than clearing
		// them.
		if (!point.isNull("INPUTVALUE")) {
			double input = number(d, point, "INPUTVALUE");
			// Only an instrument without any output range end gives the input as output; with the
			// ranges incomplete there is no output (the input could lie outside the output range).
			Double output = (hasTransfer(d) || d.outFrom == null && d.outTo == null ? Double.valueOf(transfer(d, input)) : null);
			write(d, "OUTPUTVALUE", output, d.outputPrecision, d.outputPrecision);

			Double percent = null;
			// Needs both input range ends and a non-zero span. Example: range 0..200, input 50
			// gives 25; a descending 100..0 with input 25 gives 75.
			if (d.calFrom != null && d.calTo != null && d.calTo.doubleValue() != d.calFrom.doubleValue())
				percent = Double.valueOf((input - d.calFrom.doubleValue()) / (d.calTo.doubleValue() - d.calFrom.doubleValue()) * 100.0);
			write(d, "INPUTPERCENT", percent, d.inputPrecision, d.inputPrecision);
		}

		// Runs after OUTPUTVALUE is written, since on the output side the nominal is read from it.
		if (alsoTolerances)
			doUpdateTolValues(point, point.getFieldName());
	}

	/**
	 * The point's RON limits when the instrument has RON1TYPE and both RON values; else clears them.
	 */
	public void doUpdateRonValues(PlusCMboRemote point)
	throws MXException {
		PointData d = read(point);
		if (d == null)
			return;

		// All three RON settings are needed; with any missing both limits are cleared.
		if (!d.instr.isNull("RON1TYPE") &&
			!d.instr.isNull("RON1LOWERVALUE") &&
			!d.instr.isNull("RON1UPPERVALUE")) {
			// calcPointRangeLimits reads the point and its instrument again on its own.
			calcPointRangeLimits(point);
		} else {
			point.setValue("RON1LOWER", "", true);
			point.setValue("RON1UPPER", "", true);
		}
	}

	/**
	 * RON1LOWER/RON1UPPER = INPUTVALUE + RON1LOWERVALUE/RON1UPPERVALUE, read by RON1TYPE (EU, or a
	 * percentage of the input span, the reading or the input URV), at the input precision. An empty
	 * RON value or input value leaves the limit empty.
	 */
	public void calcPointRangeLimits(PlusCMboRemote point)
	throws MXException {
		PointData d = read(point);
		if (d == null)
			return;

		Double lower = null;
		Double upper = null;
		if (!point.isNull("INPUTVALUE")) {
			double input = number(d, point, "INPUTVALUE");
			String type = d.instr.getString("RON1TYPE");
			// Span and URV come from the input range even when the tolerances are on the output
			// side.
			double span = span(d.calFrom, d.calTo);
			double urv = urv(d.calTo);
			// The reading is the input's size, so a %READING bound keeps its own sign at negative
			// inputs. Example: %SPAN -2 on span 200 with input 50 gives a lower limit of 46.
			if (!d.instr.isNull("RON1LOWERVALUE"))
				lower = Double.valueOf(input + amount(type, number(d, d.instr, "RON1LOWERVALUE"), span, Math.abs(input), urv));
			if (!d.instr.isNull("RON1UPPERVALUE"))
				upper = Double.valueOf(input + amount(type, number(d, d.instr, "RON1UPPERVALUE"), span, Math.abs(input), urv));
		}
		write(d, "RON1LOWER", lower, d.inputPrecision, d.inputPrecision);
		write(d, "RON1UPPER", upper, d.inputPrecision, d.inputPrecision);
	}

	/**
	 * What the calculation reads of a point and its instrument, read once per call.
	 */
	private static class PointData {
		PlusCMboRemote point;
		PlusCMboRemote instr;
		Locale locale;
		boolean discrete;
		boolean squareRoot;
		/** Tolerances in output units (OUTPUTRANGE on an analog plan), else input units. */
		boolean outputSide;
		boolean clipLimits;
		/** Range ends; null when empty. */
		Double calFrom;
		Double calTo;
		Double outFrom;
		Double outTo;
		int inputPrecision;
		int outputPrecision;

		int sidePrecision() {
			return outputSide ? outputPrecision : inputPrecision;
		}
	}

	/**
	 * Null when the point has no instrument attached.
	 */
	private PointData read(PlusCMboRemote point)
	throws MXException {
		// The data sheet instrument is used when both are attached.
		PlusCMboRemote instr = point.getPlusCDSInstTO();
		if (instr == null) instr = point.getPlusCWODSInstrTO();
		if (instr == null)
			return null;

		PointData d = new PointData();
		d.point = point;
		d.instr = instr;
		d.locale = point.getLocale();
		// Any PLANTYPE other than DISCRETE, empty included, is treated as analog.
		d.discrete = instr.getString("PLANTYPE").equalsIgnoreCase("DISCRETE");
		d.squareRoot = flag(instr, "SQUAREROOT");
		// The OUTPUTRANGE flag is ignored on discrete plans.
		d.outputSide = !d.discrete && flag(instr, "OUTPUTRANGE");
		d.clipLimits = flag(instr, "CLIPLIMITS");
		d.calFrom = value(d, instr, "INSTRCALRANGEFROM");
		d.calTo = value(d, instr, "INSTRCALRANGETO");
		d.outFrom = value(d, instr, "INSTROUTRANGEFROM");
		d.outTo = value(d, instr, "INSTROUTRANGETO");
		// An empty precision means 0 digits; the cast drops any fraction, so 2.7 gives 2.
		d.inputPrecision = (instr.isNull("INPUTPRECISION") ? 0 : (int)number(d, instr, "INPUTPRECISION"));
		d.outputPrecision = (instr.isNull("OUTPUTPRECISION") ? 0 : (int)number(d, instr, "OUTPUTPRECISION"));
		// A discrete plan has no output side: its outputs take the input precision.
		if (d.discrete) d.outputPrecision = d.inputPrecision;
		return d;
	}

	/**
	 * Both ranges are needed to transfer; a range with equal ends counts as none.
	 */
	private boolean hasTransfer(PointData d) {
		// Equal ends would divide by zero in transfer and inverse.
		return d.calFrom != null && d.calTo != null && d.outFrom != null && d.outTo != null &&
			   d.calTo.doubleValue() != d.calFrom.doubleValue() &&
			   d.outTo.doubleValue() != d.outFrom.doubleValue();
	}

	/**
	 * Output for an input: OUTFROM + r * (OUTTO - OUTFROM) with r the input's share of the input
	 * range (its square root when SQUAREROOT). Without the ranges the output is the input.
	 */
	private double transfer(PointData d, double input) {
		if (!hasTransfer(d))
			return input;
		// Example: input 0..100, output 4..20, input 25: r is 0.25 and the output 8; with
		// SQUAREROOT r is 0.5 and the output 12.
		double r = (input - d.calFrom.doubleValue()) / (d.calTo.doubleValue() - d.calFrom.doubleValue());
		if (d.squareRoot) r = Math.sqrt(r);
		return d.outFrom.doubleValue() + r * (d.outTo.doubleValue() - d.outFrom.doubleValue());
	}

	/**
	 * Input for an output, the inverse of transfer (the square keeps r's sign, so an output below
	 * the range maps below the input range).
	 */
	private double inverse(PointData d, double output) {
		if (!hasTransfer(d))
			return output;
		double r = (output - d.outFrom.doubleValue()) / (d.outTo.doubleValue() - d.outFrom.doubleValue());
		// Example with SQUAREROOT, input 0..100, output 4..20: output 12 gives r 0.5, squared
		// 0.25, input 25.
		if (d.squareRoot) r = Math.signum(r) * r * r;
		return d.calFrom.doubleValue() + r * (d.calTo.doubleValue() - d.calFrom.doubleValue());
	}

	/**
	 * The nominal value the tolerances are taken around, in the side's units; null when there is
	 * none. Discrete plans: SETPOINTVALUE. Analog: with a prefix whose INPUT is filled, that applied
	 * input (transferred on the output side); else INPUTVALUE on the input side, and on the output
	 * side OUTPUTVALUE (transfer(INPUTVALUE) when empty, none without the ranges). No INPUTVALUE: no
	 * nominal.
	 */
	private Double nominalAt(PointData d, String prefix)
	throws MXException {
		PlusCMboRemote point = d.point;
		// Discrete nominals do not depend on INPUTVALUE.
		if (d.discrete)
			return value(d, point, "SETPOINTVALUE");

		if (point.isNull("INPUTVALUE"))
			return null;

		// A filled applied input takes the place of INPUTVALUE as the centre of the bands.
		if (prefix != null && !point.isNull(prefix + "INPUT")) {
			double applied = number(d, point, prefix + "INPUT");
			return Double.valueOf(d.outputSide ? transfer(d, applied) : applied);
		}

		if (!d.outputSide)
			return value(d, point, "INPUTVALUE");
		// A filled OUTPUTVALUE is used as it stands, even if it differs from transfer(INPUTVALUE).
		if (!point.isNull("OUTPUTVALUE"))
			return value(d, point, "OUTPUTVALUE");
		// Without both ranges there is no output-side nominal.
		return (hasTransfer(d) ? Double.valueOf(transfer(d, number(d, point, "INPUTVALUE"))) : null);
	}

	/**
	 * The output expected at the applied input: transfer(prefix+INPUT) when it is filled, else
	 * OUTPUTVALUE (transfer(INPUTVALUE) when empty). Discrete plans: SETPOINTVALUE.
	 */
	private double expectedOutput(PointData d, String prefix)
	throws MXException {
		PlusCMboRemote point = d.point;
		if (d.discrete)
			return number(d, point, "SETPOINTVALUE");
		// Called only after a nominal was found, so INPUTVALUE (analog) or SETPOINTVALUE
		// (discrete) is filled here.
		if (!point.isNull(prefix + "INPUT"))
			return transfer(d, number(d, point, prefix + "INPUT"));
		if (!point.isNull("OUTPUTVALUE"))
			return number(d, point, "OUTPUTVALUE");
		return transfer(d, number(d, point, "INPUTVALUE"));
	}

	/**
	 * Tolerance n's {lower, upper} around the nominal (an entry is null when that limit is empty),
	 * or null when tolerance n is not defined. Range form (TOLnTYPE with a bound): nominal plus the
	 * bound read by the type. Sum form (TOLnSUMDIRECTION with a sum value): t = SUMEU + SUMREAD% of
	 * the reading + SUMSPAN% of the span + SUMURV% of the URV; +/- gives both limits, + the upper,
	 * - the lower. Span and URV are the side's range's; CLIPLIMITS keeps the limits inside it.
	 * With round the limits are rounded to the side's precision.
	 */
	private Double[] band(PointData d, int n, double nominal, boolean round)
	throws MXException {
		PlusCMboRemote instr = d.instr;
		String tol = "TOL" + n;
		// Span, URV and clipping use the range of the side the tolerances are on.
		Double rangeFrom = (d.outputSide ? d.outFrom : d.calFrom);
		Double rangeTo = (d.outputSide ? d.outTo : d.calTo);
		double span = span(rangeFrom, rangeTo);
		double urv = urv(rangeTo);
		double reading = Math.abs(nominal);

		Double lower = null;
		Double upper = null;
		// When both forms are filled the range form is used and the sum fields are ignored.
		if (!instr.isNull(tol + "TYPE") &&
			(!instr.isNull(tol + "LOWERVALUE") || !instr.isNull(tol + "UPPERVALUE"))) {
			String type = instr.getString(tol + "TYPE");
			if (!instr.isNull(tol + "LOWERVALUE"))
				lower = Double.valueOf(nominal + amount(type, number(d, instr, tol + "LOWERVALUE"), span, reading, urv));
			if (!instr.isNull(tol + "UPPERVALUE"))
				upper = Double.valueOf(nominal + amount(type, number(d, instr, tol + "UPPERVALUE"), span, reading, urv));
		} else if (!instr.isNull(tol + "SUMDIRECTION") &&
				   (!instr.isNull(tol + "SUMEU") || !instr.isNull(tol + "SUMREAD") ||
					!instr.isNull(tol + "SUMSPAN") || !instr.isNull(tol + "SUMURV"))) {
			// Example: SUMEU 0.1, SUMREAD 1, SUMSPAN 0.5, SUMURV 0, reading 50, span 100: t = 0.1
			// + 0.5 + 0.5 = 1.1.
			double t = number(d, instr, tol + "SUMEU") +
					   number(d, instr, tol + "SUMREAD") / 100.0 * reading +
					   number(d, instr, tol + "SUMSPAN") / 100.0 * span +
					   number(d, instr, tol + "SUMURV") / 100.0 * urv;
			String direction = instr.getString(tol + "SUMDIRECTION");
			// Any direction other than + gives a lower limit and any other than - an upper, so +/-
			// gives both.
			if (!direction.equals("+")) lower = Double.valueOf(nominal - t);
			if (!direction.equals("-")) upper = Double.valueOf(nominal + t);
		} else {
			return null;
		}

		// min and max let a descending range clip the same way. Example: range 100..0 clips 104 to
		// 100.
		if (d.clipLimits && rangeFrom != null && rangeTo != null) {
			double low = Math.min(rangeFrom.doubleValue(), rangeTo.doubleValue());
			double high = Math.max(rangeFrom.doubleValue(), rangeTo.doubleValue());
			if (lower != null) lower = Double.valueOf(Math.min(Math.max(lower.doubleValue(), low), high));
			if (upper != null) upper = Double.valueOf(Math.min(Math.max(upper.doubleValue(), low), high));
		}

		// Rounding comes after clipping, so a clipped limit is rounded too.
		if (round) {
			int precision = d.sidePrecision();
			if (lower != null) lower = Double.valueOf(round(lower.doubleValue(), precision));
			if (upper != null) upper = Double.valueOf(round(upper.doubleValue(), precision));
		}
		return new Double[] {lower, upper};
	}

	/**
	 * A bound read by its type: EU as it is, else that percentage of the span, the reading or the
	 * URV (an unknown type counts as EU).
	 */
	private double amount(String type, double bound, double span, double reading, double urv) {
		// Type names match without regard to case.
		if (type.equalsIgnoreCase("%SPAN")) return bound / 100.0 * span;
		if (type.equalsIgnoreCase("%READING")) return bound / 100.0 * reading;
		if (type.equalsIgnoreCase("%URV")) return bound / 100.0 * urv;
		return bound;
	}

	/**
	 * Span and URV are taken as sizes (absolute), so a percentage keeps its sign on descending or
	 * negative ranges; 0 when the range end is empty.
	 */
	private double span(Double from, Double to) {
		return (from == null || to == null) ? 0.0 : Math.abs(to.doubleValue() - from.doubleValue());
	}

	private double urv(Double to) {
		return to == null ? 0.0 : Math.abs(to.doubleValue());
	}

	/**
	 * Writes a band's limits to name+"LOWER" and name+"UPPER" at the precision; a null band clears
	 * both.
	 */
	private void writeBand(PointData d, String name, Double[] band, int precision)
	throws MXException {
		write(d, name + "LOWER", band == null ? null : band[0], precision, precision);
		write(d, name + "UPPER", band == null ? null : band[1], precision, precision);
	}

	/**
	 * Writes a number to the point as text in its locale with minDigits to maxDigits fraction
	 * digits (half up, no grouping), marked as changed; null writes "".
	 */
	private void write(PointData d, String name, Double value, int minDigits, int maxDigits)
	throws MXException {
		if (value == null) {
			d.point.setValue(name, "", true);
			return;
		}
		NumberFormat format = NumberFormat.getInstance(d.locale);
		format.setGroupingUsed(false);
		format.setMinimumFractionDigits(minDigits);
		format.setMaximumFractionDigits(maxDigits);
		// Rounds HALF_UP here so the format's default HALF_EVEN never decides. BigDecimal.valueOf
		// works from the double's shortest text, so 2.675 at 2 digits gives 2.68.
		BigDecimal rounded = BigDecimal.valueOf(value.doubleValue()).setScale(maxDigits, RoundingMode.HALF_UP);
		// A zero is written without a sign ("-0.00" would come from a small negative).
		if (rounded.signum() == 0) rounded = BigDecimal.ZERO;
		d.point.setValue(name, format.format(rounded), true);
	}

	private static double round(double value, int precision) {
		// Same rounding as write, so rounded comparisons and the written text agree.
		return BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * A number read in the point's locale ("" is 0).
	 */
	private double number(PointData d, PlusCMboRemote to, String name)
	throws MXException {
		return toDouble(to.getString(name), d.locale);
	}

	/**
	 * Reads text in the locale. Records keep numbers as the text they were written in, perhaps under
	 * another user's locale: text without the locale's decimal mark has its other mark taken for it
	 * (as PlusCFldToleranceUpdate.convertNumberToRightLocale does), so "12.5" reads as 12.5 under a
	 * comma locale.
	 */
	private static double toDouble(String text, Locale locale)
	throws MXException {
		char mark = new DecimalFormatSymbols(locale).getDecimalSeparator();
		// Only ',' and '.' are swapped; text already holding the locale's mark is left as it is.
		if (text.indexOf(mark) == -1 && (mark == ',' || mark == '.'))
			text = text.replace(mark == ',' ? '.' : ',', mark);
		return MXFormat.stringToDouble(text, locale);
	}

	/**
	 * A number read in the point's locale; null when the attribute is empty.
	 */
	private Double value(PointData d, PlusCMboRemote to, String name)
	throws MXException {
		if (to.isNull(name))
			return null;
		return Double.valueOf(number(d, to, name));
	}

	/**
	 * A yes/no attribute as the host stores it: 1, Y or true.
	 */
	private boolean flag(PlusCMboRemote to, String name)
	throws MXException {
		String text = to.getString(name);
		// Any other text, empty included, is false.
		return text.equals("1") || text.equalsIgnoreCase("Y") || text.equalsIgnoreCase("true");
	}
}
