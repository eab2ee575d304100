/*
 * Applies an approved data sheet to a work order and checks the results: which sheets the
 * plan-number lookup offers, what gets copied, and how changing, revising, clearing, deleting and
 * undeleting the sheet replace or remove those copies. It also checks how readings produce limits,
 * errors, warnings and a calibration status on save. Each test starts the server anew: plan builds
 * and saves a sheet with one instrument, applied puts it on a new work order, and rows reads
 * stored rows back through a new set. MAXVARS settings and the work order's history flag are
 * switched with direct SQL between steps.
 */
package psdi.plusc.app.pluscds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.Translate;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The work order jobs W1-W5: a data sheet applied to a work order, its readings and calibration
 * status, each from a fresh database through the stand-in.
 */
class PlusCWODSTest
{
	private MXServer server;
	private UserInfo user;
	private MboSetRemote plans;
	private MboSetRemote wos;

	@BeforeEach
	void start() throws Exception
	{
		server = MXServer.start();
		user = new UserInfo("WILSON", Locale.US, "EN");
		plans = server.getMboSet("PLUSDSPLAN", user);
		wos = server.getMboSet("WORKORDER", user);
	}

	/**
	 * A sheet of the given org and site with one instrument (input 0-100, tolerance 1 +-0.1
	 * ADJUST, 2 +-0.2 without a status word, 3 +-0.5 FAIL, RON +-2), points at 25 and 75 and a
	 * doclink; approved unless asked not to.
	 */
	private PlusCDS plan(String description, String orgid, String siteid, boolean approve) throws Exception
	{
		// Points are numbered by the set's count right after each add, which gives 1 and 2; the
		// sheet is saved once as entered and, when approved, saved again after changeStatus.
		PlusCDS plan = (PlusCDS) plans.add();
		plan.setValue("description", description);
		if (orgid != null)
			plan.setValue("orgid", orgid);
		if (siteid != null)
			plan.setValue("siteid", siteid);
		MboRemote instr = plan.getMboSet("PLUSCDSINSTR").add();
		// For the point at 25 these give tolerance limits of 24.9-25.1, 24.8-25.2 and 24.5-25.5,
		// and a RON of 23-27.
		String[][] values = {{"instrseq", "1"}, {"plantype", "ANALOG"}, {"inputprecision", "1"}, {"outputprecision", "1"},
				{"instrcalrangefrom", "0.0"}, {"instrcalrangeto", "100.0"}, {"ron1type", "EU"}, {"ron1lowervalue", "-2.0"},
				{"ron1uppervalue", "2.0"}, {"tol1type", "EU"}, {"tol1lowervalue", "-0.1"}, {"tol1uppervalue", "0.1"},
				{"tol1status", "ADJUST"}, {"tol2type", "EU"}, {"tol2lowervalue", "-0.2"}, {"tol2uppervalue", "0.2"},
				{"tol3type", "EU"}, {"tol3lowervalue", "-0.5"}, {"tol3uppervalue", "0.5"}, {"tol3status", "FAIL"}};
		for (String[] v : values)
			instr.setValue(v[0], v[1]);
		MboSetRemote points = instr.getMboSet("PLUSCDSINSTRPOINTS");
		for (String input : new String[] {"25.0", "75.0"})
		{
			MboRemote point = points.add();
			point.setValue("point", String.valueOf(points.count()));
			point.setValue("inputvalue", input);
		}
		plan.getMboSet("DOCLINKS").add().setValue("document", "PROC-" + description, 11L);
		plans.save();
		if (approve)
		{
			plan.changeStatus("APPR", new Date(), "");
			plans.save();
		}
		return plan;
	}

	private MboRemote workOrder() throws Exception
	{
		// The work order belongs to site BEDFORD of org EAGLENA, the same site and org the sheets
		// are built for, and it stays unsaved until a test saves wos.
		MboRemote wo = wos.add();
		wo.setValue("siteid", "BEDFORD");
		wo.setValue("orgid", "EAGLENA");
		return wo;
	}

	/** A new work order with the sheet applied by its plan number, saved. */
	private MboRemote applied(PlusCDS plan) throws Exception
	{
		// Setting dsplannum as a string validates the sheet and copies it; saving stores the work
		// order together with the copies.
		MboRemote wods = workOrder().getMboSet("PLUSCWODS").add();
		wods.setValue("dsplannum", plan.getString("dsplannum"));
		wos.save();
		return wods;
	}

	private static MAXTableDomain planNum(MboRemote wods)
	{
		// The adapter of the dsplannum field is the table domain whose getList and
		// setValueFromLookup the tests call directly.
		return (MAXTableDomain) ((Mbo) wods).getMboValue("dsplannum").getAdapter();
	}

	private static MboRemote point(MboRemote wods, int i) throws Exception
	{
		// Index 0 is the point at 25 and index 1 the point at 75 on the only instrument.
		return wods.getMboSet("PLUSCWODSINSTR").getMbo(0).getMboSet("PLUSCWODSINSTRPOINTS").getMbo(i);
	}

	private static String key(MXException e)
	{
		return e.getErrorKey();
	}

	private int rows(String table, String where) throws Exception
	{
		// Counts the rows of the table that match the where clause, through a new set opened for
		// the user.
		MboSetRemote set = server.getMboSet(table, user);
		set.setWhere(where);
		return set.count(16);
	}

	@Test
	@SuppressWarnings("unchecked")
	void applyingASheetCopiesItOntoTheWorkOrder() throws Exception
	{
		// Of the five sheets, only the approved site sheet, the org-wide sheet and the global
		// sheet fit this work order; the NASHUA sheet and the draft are left out.
		PlusCDS site = plan("Site", "EAGLENA", "BEDFORD", true);
		plan("Org", "EAGLENA", null, true);
		plan("Global", null, null, true);
		plan("Other site", "EAGLENA", "NASHUA", true);
		plan("Draft", "EAGLENA", "BEDFORD", false);
		site.getMboSet("PLUSCDSASSETSLINK").add().setValue("assetnum", "PUMP-4", 11L);
		plans.save();
		// a second value for APPR, held by the site's sheet
		Field synonyms = Translate.class.getDeclaredField("synonyms");
		synonyms.setAccessible(true);
		((List<String[]>) synonyms.get(server.getTranslator())).add(new String[] {"PLUSCDSSTATUS", "APPROVED", "APPR", "0"});
		server.executeSql("update PLUSDSPLAN set STATUS = 'APPROVED' where DESCRIPTION = 'Site'");

		MboRemote wo = workOrder();
		wo.setValue("assetnum", "PUMP-4", 11L);
		MboRemote wods = wo.getMboSet("PLUSCWODS").add();
		MboSetRemote list = planNum(wods).getList();
		String listed = "";
		// The list is walked until getMbo returns null and is expected in the order Site, Org,
		// Global.
		for (int i = 0; list.getMbo(i) != null; i++)
			listed += list.getMbo(i).getString("description") + ";";
		assertEquals("Site;Org;Global;", listed);
		// With usembodata set, only the sheets linked to the work order's asset PUMP-4 remain,
		// which is one.
		wo.setValue("usembodata", true, 11L);
		list = planNum(wods).getList();
		assertEquals(1, list.count());

		// Picking the row copies the sheet's description and its revision 0 onto the work order's
		// sheet.
		planNum(wods).setValueFromLookup(list.getMbo(0));
		assertEquals("Site", wods.getString("description"));
		assertEquals("0", wods.getString("revisionnum"));
		wos.save();
		String where = "wonum = '" + wo.getString("wonum") + "' and dsplannum = '" + site.getString("dsplannum") + "'";
		// After the save the copies are stored: the instrument keeps tol3status FAIL, the point at
		// 75 has a tolerance 1 upper limit of 75 + 0.1 = 75.1, and the doclink is owned by
		// WORKORDER.
		assertEquals(1, rows("PLUSCWODSINSTR", where + " and tol3status = 'FAIL'"));
		assertEquals(1, rows("PLUSCWODSPOINT", where + " and inputvalue = '75.0' and tol1upper = '75.1'"));
		assertEquals(1, rows("DOCLINKS", "ownertable = 'WORKORDER' and ownerid = " + wo.getString("workorderid") + " and document = 'PROC-Site'"));

		MboRemote noAsset = workOrder();
		noAsset.setValue("usembodata", true, 11L);
		// With no asset on the work order, usembodata leaves all three matching sheets in the
		// list.
		assertEquals(3, planNum(noAsset.getMboSet("PLUSCWODS").add()).getList().count());
	}

	@Test
	void applyingASheetIsRefused() throws Exception
	{
		PlusCDS draft = plan("Draft", "EAGLENA", "BEDFORD", false);
		PlusCDS approved = plan("Approved", "EAGLENA", "BEDFORD", true);
		MboSetRemote wodsSet = workOrder().getMboSet("PLUSCWODS");
		MboRemote wods = wodsSet.add();
		// An unknown plan number and a draft sheet are both refused with NotValidDS, and dsplannum
		// stays empty.
		assertEquals("NotValidDS", key(assertThrows(MXException.class, () -> wods.setValue("dsplannum", "9999"))));
		assertEquals("NotValidDS", key(assertThrows(MXException.class, () -> wods.setValue("dsplannum", draft.getString("dsplannum")))));
		assertTrue(wods.isNull("dsplannum"));
		planNum(wods).setValueFromLookup(approved);
		// A second sheet record on the same work order refuses the same plan with
		// DsAlreadyAppliedToWO, before anything is saved.
		MboRemote again = wodsSet.add();
		assertEquals("DsAlreadyAppliedToWO", key(assertThrows(MXException.class, () -> planNum(again).setValueFromLookup(approved))));
	}

	@Test
	void changingThePlanReplacesWhatWasCopied() throws Exception
	{
		PlusCDS first = plan("First", "EAGLENA", "BEDFORD", true);
		PlusCDS second = plan("Second", "EAGLENA", "BEDFORD", true);
		MboRemote wods = applied(first);
		MboRemote wo = wods.getOwner();
		String onWO = "wonum = '" + wo.getString("wonum") + "' and dsplannum = ";

		// Switching the plan number removes the first sheet's points and doclink and copies the
		// second sheet's two points and its one doclink.
		wods.setValue("dsplannum", second.getString("dsplannum"));
		wos.save();
		assertEquals(0, rows("PLUSCWODSPOINT", onWO + "'" + first.getString("dsplannum") + "'"));
		assertEquals(2, rows("PLUSCWODSPOINT", onWO + "'" + second.getString("dsplannum") + "'"));
		assertEquals("PROC-Second", wo.getMboSet("DOCLINKS").getMbo(0).getString("document"));
		assertEquals(1, wo.getMboSet("DOCLINKS").count());

		// The revision adds a point at 50 and is approved; applying it through the lookup moves
		// the work order to revision 1, with three points under one instrument row.
		PlusCDS revision = (PlusCDS) second.reviseDataSheet("Third point");
		MboRemote added = revision.getMboSet("PLUSCDSINSTR").getMbo(0).getMboSet("PLUSCDSINSTRPOINTS").add();
		added.setValue("point", "3");
		added.setValue("inputvalue", "50.0");
		plans.save();
		revision.changeStatus("APPR", new Date(), "");
		plans.save();
		planNum(wods).setValueFromLookup(revision);
		wos.save();
		assertEquals("1", wods.getString("revisionnum"));
		assertEquals(3, rows("PLUSCWODSPOINT", onWO + "'" + second.getString("dsplannum") + "' and revisionnum = 1"));
		assertEquals(1, rows("PLUSCWODSINSTR", onWO + "'" + second.getString("dsplannum") + "'"));
		assertEquals(3, wods.getMboSet("PLUSCWODSINSTR").getMbo(0).getMboSet("PLUSCWODSINSTRPOINTS").count());

		// Clearing dsplannum and saving removes every copied instrument and point.
		wods.setValue("dsplannum", "");
		wos.save();
		assertEquals(0, rows("PLUSCWODSINSTR", "1=1"));
		assertEquals(0, rows("PLUSCWODSPOINT", "1=1"));
	}

	@Test
	void loopPointsAreCalculatedWithTheInstrumentOfTheirSequence() throws Exception
	{
		PlusCDS plan = plan("Loop", "EAGLENA", "BEDFORD", false);
		// viewasloop shows the points of all instruments as one set, and changing the instrument's
		// tolerance updates the loop point at 75 to 75 + 0.2.
		plan.setValue("viewasloop", true);
		MboSetRemote loop = plan.getMboSet("PLUSCDSLOOPPOINTS");
		plan.getMboSet("PLUSCDSINSTR").getMbo(0).setValue("tol1uppervalue", "0.2");
		assertEquals("75.2", loop.getMbo(1).getString("tol1upper"));
		MboRemote added = loop.add();
		// instrseq chooses the instrument whose rules calculate the new loop point, which gives an
		// output of 50.0 and a tolerance 1 lower limit of 50 - 0.1 = 49.9.
		added.setValue("instrseq", "1", 11L);
		added.setValue("inputvalue", "50.0");
		assertEquals("50.0", added.getString("outputvalue"));
		assertEquals("49.9", added.getString("tol1lower"));
		plans.save();
		plan.changeStatus("APPR", new Date(), "");
		plans.save();
		MboRemote approved = server.getMboSet("PLUSDSPLAN", user).getMbo(0);
		approved.setValue("viewasloop", true);
		// On the approved sheet read again, loop point index 2 is the added point at 50, and it
		// can no longer be edited.
		MboRemote frozen = approved.getMboSet("PLUSCDSLOOPPOINTS").getMbo(2);
		assertEquals("50.0", frozen.getString("inputvalue_np"));
		assertEquals("readonly", key(assertThrows(MXException.class, () -> frozen.setValue("inputvalue", "60.0"))));

		MboRemote wods = applied(plan);
		wods.setValue("viewasloop", true, 11L);
		// With PLUSCAUTOSTATUS on, saving sets the calibration statuses.
		server.executeSql("update MAXVARS set VARVALUE = '1' where VARNAME = 'PLUSCAUTOSTATUS'");
		MboSetRemote readings = wods.getMboSet("PLUSCWODSLOOPPOINTS");
		// Only the first reading gets a standard input of 25.0; its as-found output of 25.6
		// exceeds tolerance 3's limit of 25.5 by 0.1, against a tolerance 1 upper limit of 25 +
		// 0.2. Every other reading equals its input, so as found fails on tolerance 3's FAIL
		// status and as left passes.
		readings.getMbo(0).setValue("asfoundinput", "25.0");
		for (int i = 0; readings.getMbo(i) != null; i++)
		{
			readings.getMbo(i).setValue("asfoundoutput", i == 0 ? "25.6" : readings.getMbo(i).getString("inputvalue"));
			readings.getMbo(i).setValue("asleftoutput", readings.getMbo(i).getString("inputvalue"));
		}
		assertEquals("25.2", readings.getMbo(0).getString("asfoundtol1upper"));
		assertEquals("0.1", readings.getMbo(0).getString("asfounderror3"));
		wos.save();
		assertEquals("FAIL", wods.getString("asfoundcalstatus"));
		assertEquals("PASS", wods.getString("asleftcalstatus"));
	}

	@Test
	void readingsGiveLimitsErrorsAndWarnings() throws Exception
	{
		MboRemote point = point(applied(plan("Gauge", "EAGLENA", "BEDFORD", true)), 0);
		// 27.5 is refused as a standard input for nominal 25; 26.0 is accepted, and the as-found
		// limits centre on it: 26 - 0.1 = 25.9 and 26 + 0.5 = 26.5.
		assertEquals("PlusStandardInputOutOfRange", key(assertThrows(MXException.class, () -> point.setValue("asfoundinput", "27.5"))));
		point.setValue("asfoundinput", "26.0");
		assertEquals("25.9", point.getString("asfoundtol1lower"));
		assertEquals("26.5", point.getString("asfoundtol3upper"));
		// 26.3 exceeds tolerance 1's upper limit of 26.1 by 0.2 and tolerance 2's 26.2 by 0.1, and
		// it lies within tolerance 3, so error 3 is 0.0; the output error is the full 0.3 from
		// 26.0.
		point.setValue("asfoundoutput", "26.3");
		assertEquals("0.2", point.getString("asfounderror1"));
		assertEquals("0.1", point.getString("asfounderror2"));
		assertEquals("0.0", point.getString("asfounderror3"));
		assertEquals("0.3", point.getString("asfoundouterror"));
		assertTrue(((MboSet) point.getThisMboSet()).getWarnings().isEmpty());

		// With PLUSCTOLWARN on, an out-of-tolerance as-left output adds a warning to the set
		// instead of throwing: 24.7 lies 0.2 below tolerance 1's limit of 24.9.
		server.executeSql("update MAXVARS set VARVALUE = '1' where VARNAME = 'PLUSCTOLWARN'");
		point.setValue("asleftoutput", "24.7");
		assertEquals("-0.2", point.getString("aslefterror1"));
		assertEquals("PlusCPointALTol", key(((MboSet) point.getThisMboSet()).getWarnings().get(0)));
	}

	@Test
	void savingSetsTheCalibrationStatus() throws Exception
	{
		MboRemote wods = applied(plan("Gauge", "EAGLENA", "BEDFORD", true));
		server.executeSql("update MAXVARS set VARVALUE = '1' where VARNAME = 'PLUSCAUTOSTATUS'");
		// as found: one point beyond tolerance 3; as left: beyond 1 and 2, and 2 has no status word
		String[][] readings = {{"25.9", "25.3"}, {"75.0", "75.0"}};
		for (int i = 0; i < 2; i++)
		{
			point(wods, i).setValue("asfoundoutput", readings[i][0]);
			point(wods, i).setValue("asleftoutput", readings[i][1]);
		}
		// As found, 25.9 lies beyond 25.5; as left, 25.3 lies beyond 25.1 and 25.2 but within
		// 25.5.
		wos.save();
		assertEquals("FAIL", wods.getString("asfoundcalstatus"));
		assertEquals("ADJUST", wods.getString("asleftcalstatus"));
		// An as-left reading at nominal 25.0 makes the next save give PASS.
		point(wods, 0).setValue("asleftoutput", "25.0");
		wos.save();
		assertEquals("PASS", wods.getString("asleftcalstatus"));
	}

	@Test
	void statusStaysWhenAReadingIsMissingOrAutoStatusIsOff() throws Exception
	{
		MboRemote wods = applied(plan("Gauge", "EAGLENA", "BEDFORD", true));
		point(wods, 0).setValue("asleftoutput", "25.0");
		point(wods, 1).setValue("asleftoutput", "75.0");
		point(wods, 0).setValue("asfoundoutput", "25.3");
		// While PLUSCAUTOSTATUS is off, saving with every as-left reading present still leaves the
		// status empty.
		wos.save();
		assertTrue(wods.isNull("asleftcalstatus"));

		server.executeSql("update MAXVARS set VARVALUE = '1' where VARNAME = 'PLUSCAUTOSTATUS'");
		// Once the setting is on, the second point's missing as-found reading keeps
		// asfoundcalstatus empty, while 75.1, sitting exactly on tolerance 1's upper limit, still
		// counts as PASS.
		point(wods, 1).setValue("asleftoutput", "75.1");
		wos.save();
		assertTrue(wods.isNull("asfoundcalstatus"));
		assertEquals("PASS", wods.getString("asleftcalstatus"));
	}

	@Test
	void deleteAndUndeleteTakeTheCopiedRecords() throws Exception
	{
		PlusCDS plan = plan("Gauge", "EAGLENA", "BEDFORD", true);
		MboRemote wods = applied(plan);
		MboRemote wo = wods.getOwner();
		// Deleting the sheet marks its points and the work order's copied doclink for deletion;
		// undelete clears the marks on the points, the instrument and the doclink.
		wods.delete(0L);
		assertTrue(point(wods, 1).toBeDeleted());
		assertTrue(wo.getMboSet("DOCLINKS").getMbo(0).toBeDeleted());
		wods.undelete();
		assertFalse(point(wods, 1).toBeDeleted());
		assertFalse(wods.getMboSet("PLUSCWODSINSTR").getMbo(0).toBeDeleted());
		assertFalse(wo.getMboSet("DOCLINKS").getMbo(0).toBeDeleted());
		// Deleting again and saving removes the rows from all three tables and the doclink owned
		// by WORKORDER.
		wods.delete(0L);
		wos.save();
		for (String table : new String[] {"PLUSCWODS", "PLUSCWODSINSTR", "PLUSCWODSPOINT"})
			assertEquals(0, rows(table, "1=1"), table);
		assertEquals(0, rows("DOCLINKS", "ownertable = 'WORKORDER'"));

		String wonum = applied(plan).getOwner().getString("wonum");
		// Once SQL sets HISTORYFLAG, the sheet read again refuses delete with WOHistoryNoEdit, and
		// nothing is marked for deletion.
		server.executeSql("update WORKORDER set HISTORYFLAG = 1");
		MboSetRemote history = server.getMboSet("WORKORDER", user);
		history.setWhere("wonum = '" + wonum + "'");
		MboRemote reread = history.getMbo(0).getMboSet("PLUSCWODS").getMbo(0);
		assertEquals("WOHistoryNoEdit", key(assertThrows(MXException.class, () -> reread.delete(0L))));
		assertFalse(reread.toBeDeleted());
		assertFalse(point(reread, 0).toBeDeleted());
	}

	@Test
	void fieldsAreReadOnlyOnAWorkOrderInHistory() throws Exception
	{
		applied(plan("Gauge", "EAGLENA", "BEDFORD", true));
		// The sheet is read anew through a new set before and after HISTORYFLAG is set, so the
		// read-only state reflects the flag.
		MboRemote open = server.getMboSet("WORKORDER", user).getMbo(0).getMboSet("PLUSCWODS").getMbo(0);
		for (String field : new String[] {"asfoundcalstatus", "temperature", "dsplannum"})
			assertFalse(open.getMboValueData(field).isReadOnly(), field);
		server.executeSql("update WORKORDER set HISTORYFLAG = 1");
		MboRemote closed = server.getMboSet("WORKORDER", user).getMbo(0).getMboSet("PLUSCWODS").getMbo(0);
		for (String field : new String[] {"asfoundcalstatus", "asleftcomments", "temperature", "noadjmade", "dsplannum"})
			assertTrue(closed.getMboValueData(field).isReadOnly(), field);
		assertThrows(MXException.class, () -> closed.setValue("asfoundcalstatus", "PASS"));
	}
}
