/*
 * Exercises a data sheet's life cycle: creation as a numbered draft, status changes with history
 * rows, revision and duplication, and delete and undelete with children. It also covers deletion
 * refused while a job plan or work order uses the sheet, and what stays editable once the sheet is
 * approved. Each test starts from MXServer.start() and builds a saved sheet with plan(), which
 * adds one instrument with one point, an asset link and a doclink.
 */
package psdi.plusc.app.pluscds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXException;

/**
 * The data sheet jobs D1-D5, D7-D9, each from a fresh database through the stand-in.
 */
class PlusCDSTest
{
	private MXServer server;
	private UserInfo user;
	private MboSetRemote plans;

	@BeforeEach
	void start() throws Exception
	{
		server = MXServer.start();
		user = new UserInfo("WILSON", Locale.US, "EN");
		plans = server.getMboSet("PLUSDSPLAN", user);
	}

	/** A saved draft sheet with one instrument, one point, an asset link and a doclink. */
	private PlusCDS plan(String description) throws Exception
	{
		// Each call adds to the shared plans set and saves it, so the sheet's children are in the
		// database when the test goes on.
		PlusCDS plan = (PlusCDS) plans.add();
		plan.setValue("description", description);
		plan.setValue("orgid", "EAGLENA");
		plan.setValue("siteid", "BEDFORD");
		MboRemote instr = plan.getMboSet("PLUSCDSINSTR").add();
		// Flag 11 skips the read-only check, validation and action, as
		// PlusCToolKitTOServer.setMboValues documents for the same value.
		instr.setValue("instrseq", "1", 11L);
		instr.setValue("description", "Gauge", 11L);
		instr.getMboSet("PLUSCDSINSTRPOINTS").add().setValue("point", "1", 11L);
		plan.getMboSet("PLUSCDSASSETSLINK").add().setValue("assetnum", "11430", 11L);
		plan.getMboSet("DOCLINKS").add().setValue("document", "PROCEDURE-7", 11L);
		plans.save();
		return plan;
	}

	private static String key(MXException e)
	{
		return e.getErrorKey();
	}

	private MboSetRemote reopen(String dsplannum, int revision) throws Exception
	{
		MboSetRemote set = server.getMboSet("PLUSDSPLAN", user);
		// A sheet is keyed by plan number and revision, so each revision is reopened in a new set
		// of its own.
		set.setWhere("dsplannum = '" + dsplannum + "' and revisionnum = " + revision);
		return set;
	}

	@Test
	void createSavesADraftWithAPlanNumber() throws Exception
	{
		PlusCDS plan = plan("Pressure gauge");
		// A saved sheet is expected to have a plan number, status DRAFT, revision 0, the saving
		// user as changeby and a status date.
		assertFalse(plan.isNull("dsplannum"));
		assertEquals("DRAFT", plan.getString("status"));
		assertEquals(0, plan.getInt("revisionnum"));
		assertEquals("WILSON", plan.getString("changeby"));
		assertNotNull(plan.getDate("statusdate"));
		// Status, revision, history flag and changeby are expected to refuse being set directly.
		for (String field : new String[] {"status", "revisionnum", "historyflag", "changeby"})
			assertThrows(MXException.class, () -> plan.setValue(field, "X"));

		// A second user sees the same sheet, finds dsplannum read-only once saved, and becomes
		// changeby by saving an edit.
		MboSetRemote other = server.getMboSet("PLUSDSPLAN", new UserInfo("SMITH", Locale.US, "EN"));
		MboRemote again = other.getMbo(0);
		assertEquals(plan.getString("dsplannum"), again.getString("dsplannum"));
		assertTrue(again.getMboValueData("dsplannum").isReadOnly());
		again.setValue("description", "Pressure gauge, 0-10 bar");
		other.save();
		assertEquals("SMITH", reopen(plan.getString("dsplannum"), 0).getMbo(0).getString("changeby"));
	}

	@Test
	void statusChangesAlongTheMatrixAndKeepsHistory() throws Exception
	{
		PlusCDS plan = plan("Flow meter");
		// changeStatus adds one PLUSCDSSTATUS row with the new status, the memo, the user and the
		// sheet's plan number and revision.
		plan.changeStatus("WAPPR", new Date(), "Ready");
		assertEquals("WAPPR", plan.getString("status"));
		MboRemote history = plan.getMboSet("PLUSCDSSTATUS").getMbo(0);
		assertEquals("WAPPR", history.getString("status"));
		assertEquals("Ready", history.getString("memo"));
		assertEquals("WILSON", history.getString("changeby"));
		assertEquals(plan.getString("dsplannum"), history.getString("dsplannum"));
		assertEquals("0", history.getString("revisionnum"));
		// The status record vector holds the memo at index 1 and the status at index 2.
		Vector record = ((PlusCDSStatus) history).getPlusDSStatusRecord();
		assertEquals("Ready", record.get(1));
		assertEquals("WAPPR", record.get(2));
		// The change also queues the StatusChangeSuccess warning on the set.
		assertEquals("StatusChangeSuccess", key(((MboSet) plans).getWarnings().get(0)));
		plans.save();
		// After the save, revision 0 holds exactly the one history row.
		assertEquals(1, reopen(plan.getString("dsplannum"), 0).getMbo(0).getMboSet("PLUSCDSSTATUS").count());
	}

	@Test
	void statusChangesThatAreRefused() throws Exception
	{
		PlusCDS plan = plan("Flow meter");
		// DRAFT to INACTIVE is refused as a move the status matrix does not allow, and an unknown
		// status as invalid. A date one minute before the current status date is refused with key
		// statusdate, and the status stays DRAFT.
		assertEquals("invalidstatuschange", key(assertThrows(MXException.class, () -> plan.changeStatus("INACTIVE", new Date(), ""))));
		assertEquals("invalidstatus", key(assertThrows(MXException.class, () -> plan.changeStatus("BOGUS", new Date(), ""))));
		Date before = new Date(plan.getDate("statusdate").getTime() - 60000);
		assertEquals("statusdate", key(assertThrows(MXException.class, () -> plan.changeStatus("WAPPR", before, ""))));
		assertEquals("DRAFT", plan.getString("status"));

		// Opened under app PLUSCDS, the change needs a WAPPR option grant for the user: it is
		// refused before the APPLICATIONAUTH row exists and allowed after.
		MboSetRemote appPlans = server.getMboSet("PLUSDSPLAN", user, "PLUSCDS");
		PlusCDS inApp = (PlusCDS) appPlans.getMbo(0);
		assertThrows(MXAccessException.class, () -> inApp.changeStatus("WAPPR", new Date(), ""));
		server.executeSql("insert into APPLICATIONAUTH (APP, OPTIONNAME, USERID) values ('PLUSCDS', 'WAPPR', 'WILSON')");
		inApp.changeStatus("WAPPR", new Date(), "");
		assertEquals("WAPPR", inApp.getString("status"));
	}

	@Test
	void approvingARevisionMarksThePreviousRevised() throws Exception
	{
		PlusCDS plan = plan("Thermocouple");
		plan.changeStatus("APPR", new Date(), "");
		plans.save();
		PlusCDS revision = (PlusCDS) plan.reviseDataSheet("Wider range");
		plans.save();
		// Approving revision 1 is expected to move revision 0 from APPR to REVISED.
		revision.changeStatus("APPR", new Date(), "");
		plans.save();
		assertEquals("REVISED", reopen(plan.getString("dsplannum"), 0).getMbo(0).getString("status"));
		assertEquals("APPR", reopen(plan.getString("dsplannum"), 1).getMbo(0).getString("status"));
	}

	@Test
	void reviseCopiesTheSheetIntoANewRevision() throws Exception
	{
		PlusCDS plan = plan("Thermocouple");
		plan.changeStatus("APPR", new Date(), "");
		plans.save();
		PlusCDS revision = (PlusCDS) plan.reviseDataSheet("Wider range");
		// The revision keeps the plan number and takes revision 1, status PNDREV and the given
		// text as revcomments.
		assertEquals(plan.getString("dsplannum"), revision.getString("dsplannum"));
		assertEquals(1, revision.getInt("revisionnum"));
		assertEquals("PNDREV", revision.getString("status"));
		assertEquals("Wider range", revision.getString("revcomments"));
		plans.save();

		// The saved revision holds copies of the instrument, point, asset link and doclink;
		// revision 0 keeps its own instrument.
		MboRemote saved = reopen(plan.getString("dsplannum"), 1).getMbo(0);
		MboSetRemote instr = saved.getMboSet("PLUSCDSINSTR");
		assertEquals(1, instr.count());
		assertEquals(1, instr.getMbo(0).getMboSet("PLUSCDSINSTRPOINTS").count());
		assertEquals("11430", saved.getMboSet("PLUSCDSASSETSLINK").getMbo(0).getString("assetnum"));
		assertEquals("PROCEDURE-7", saved.getMboSet("DOCLINKS").getMbo(0).getString("document"));
		assertEquals(1, reopen(plan.getString("dsplannum"), 0).getMbo(0).getMboSet("PLUSCDSINSTR").count());
	}

	@Test
	void reviseIsRefusedUnlessApprovedAndDescribed() throws Exception
	{
		PlusCDS plan = plan("Thermocouple");
		// Refusals in order: not approved (ShouldBeAppr), empty text (RevDescriptionEmpty), and a
		// sheet already REVISED after its next revision was approved (AlreadyRevised).
		assertEquals("ShouldBeAppr", key(assertThrows(MXException.class, () -> plan.reviseDataSheet("x"))));
		plan.changeStatus("APPR", new Date(), "");
		assertEquals("RevDescriptionEmpty", key(assertThrows(MXException.class, () -> plan.reviseDataSheet(""))));
		plans.save();
		PlusCDS revision = (PlusCDS) plan.reviseDataSheet("Next");
		revision.changeStatus("APPR", new Date(), "");
		plans.save();
		PlusCDS revised = (PlusCDS) reopen(plan.getString("dsplannum"), 0).getMbo(0);
		assertEquals("AlreadyRevised", key(assertThrows(MXException.class, () -> revised.reviseDataSheet("Again"))));
	}

	@Test
	void duplicateMakesANewDraftSheet() throws Exception
	{
		PlusCDS plan = plan("Level switch");
		// ds1 is set so that the copy can be shown to leave it empty.
		plan.setValue("ds1", "Area 5");
		plan.changeStatus("APPR", new Date(), "");
		plans.save();
		// duplicate gives a new plan number and a DRAFT at revision 0 with the same description
		// but no ds1; its children are checked after the save.
		MboRemote copy = plan.duplicate();
		assertNotEquals(plan.getString("dsplannum"), copy.getString("dsplannum"));
		assertEquals("Level switch", copy.getString("description"));
		assertEquals("DRAFT", copy.getString("status"));
		assertEquals(0, copy.getInt("revisionnum"));
		assertTrue(copy.isNull("ds1"));
		plans.save();

		MboRemote saved = reopen(copy.getString("dsplannum"), 0).getMbo(0);
		assertEquals(1, saved.getMboSet("PLUSCDSINSTR").getMbo(0).getMboSet("PLUSCDSINSTRPOINTS").count());
		assertEquals(1, saved.getMboSet("PLUSCDSASSETSLINK").count());
		assertEquals(1, saved.getMboSet("DOCLINKS").count());
	}

	@Test
	void deleteTakesChildrenAndUndeleteBringsThemBack() throws Exception
	{
		PlusCDS plan = plan("Scale");
		plan.changeStatus("WAPPR", new Date(), "");
		plans.save();
		// Deleting marks the children for deletion; undelete brings back the status history and
		// the instrument's point as well.
		plan.delete();
		assertTrue(plan.getMboSet("PLUSCDSINSTR").getMbo(0).toBeDeleted());
		plan.undelete();
		assertFalse(plan.getMboSet("PLUSCDSSTATUS").getMbo(0).toBeDeleted());
		assertFalse(plan.getMboSet("PLUSCDSINSTR").getMbo(0).getMboSet("PLUSCDSINSTRPOINTS").getMbo(0).toBeDeleted());
		plan.delete();
		plans.save();
		// Each of the five tables is expected to hold no rows after the save.
		for (String table : new String[] {"PLUSDSPLAN", "PLUSCDSINSTR", "PLUSCDSPOINT", "PLUSCDSASSETLINK", "PLUSCDSSTATUS"})
			assertEquals(0, server.getMboSet(table, user).count(16), table);
	}

	@Test
	void deleteIsRefusedWhileTheSheetIsUsed() throws Exception
	{
		PlusCDS plan = plan("Scale");
		// A PLUSCJPDATASHEET row naming this sheet blocks deletion with DsNoDeleteOnJP. Once a
		// PLUSCWODS row exists as well, the work order refusal is the one reported, and the sheet
		// is never marked deleted.
		server.executeSql("insert into PLUSCJPDATASHEET (JPNUM, DSPLANNUM, REVISIONNUM) values ('JP1', ?, 0)", plan.getString("dsplannum"));
		assertEquals("DsNoDeleteOnJP", key(assertThrows(MXException.class, () -> plan.delete())));
		server.executeSql("insert into PLUSCWODS (WONUM, DSPLANNUM, REVISIONNUM) values ('1001', ?, 0)", plan.getString("dsplannum"));
		assertEquals("DsNoDeleteOnWO", key(assertThrows(MXException.class, () -> plan.delete())));
		assertFalse(plan.toBeDeleted());
	}

	@Test
	void anApprovedSheetIsFrozen() throws Exception
	{
		PlusCDS plan = plan("Analyzer");
		plan.changeStatus("APPR", new Date(), "");
		plans.save();
		// Reopened after approval, the sheet refuses edits to its fields, new instruments,
		// instrument edits and point edits (key readonly). viewasloop, asset links, doclinks and
		// status changes stay open.
		MboRemote frozen = reopen(plan.getString("dsplannum"), 0).getMbo(0);
		assertThrows(MXException.class, () -> frozen.setValue("description", "Changed"));
		frozen.setValue("viewasloop", true);
		assertThrows(MXException.class, () -> frozen.getMboSet("PLUSCDSINSTR").add());
		assertThrows(MXException.class, () -> frozen.getMboSet("PLUSCDSINSTR").getMbo(0).setValue("description", "x"));
		MboRemote point = frozen.getMboSet("PLUSCDSINSTR").getMbo(0).getMboSet("PLUSCDSINSTRPOINTS").getMbo(0);
		assertEquals("readonly", key(assertThrows(MXException.class, () -> point.setValue("inputvalue", "5"))));
		frozen.getMboSet("PLUSCDSASSETSLINK").add();
		frozen.getMboSet("DOCLINKS").add();
		((PlusCDS) frozen).changeStatus("INACTIVE", new Date(), "Retired");
		// The INACTIVE change adds a second history row beside the approval's.
		assertEquals(2, frozen.getMboSet("PLUSCDSSTATUS").count());
	}

	@Test
	void checkStatusRefusesAddingToAnApprovedSheet() throws Exception
	{
		PlusCDS plan = plan("Analyzer");
		// checkStatus passes on a draft and refuses with CannotAddToApprDS once the sheet is
		// approved, even before the approval is saved.
		plan.checkStatus();
		plan.changeStatus("APPR", new Date(), "");
		assertEquals("CannotAddToApprDS", key(assertThrows(MXException.class, () -> plan.checkStatus())));
	}
}
