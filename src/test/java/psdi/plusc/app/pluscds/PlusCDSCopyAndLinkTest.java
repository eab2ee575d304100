/*
 * Exercises copying a data sheet to another site, singly and in bulk, and copying asset, location
 * and item links between sheets while skipping links already there. It also checks the lookup
 * lists and cross-checks of a link's asset, item and location fields. Each test starts from
 * MXServer.start() and builds sheets through plan(), which saves a two-instrument sheet in
 * BEDFORD. link() first inserts organizations, sites, items, locations and assets by SQL, then
 * creates an unsaved link row.
 */
package psdi.plusc.app.pluscds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The data sheet jobs D6 (copy across sites), D10 (copy links) and L1 (asset link fields), each
 * from a fresh database through the stand-in.
 */
class PlusCDSCopyAndLinkTest
{
	/**
	 * Set afresh before each test; plans is the set that plan() adds to and that several tests
	 * save.
	 */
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

	/** A saved sheet in site BEDFORD with two instruments of two points each. */
	private PlusCDS plan() throws Exception
	{
		// Each call adds a new sheet to the shared plans set and saves the whole set, so any
		// unsaved changes made earlier in a test are saved with it.
		PlusCDS plan = (PlusCDS) plans.add();
		plan.setValue("description", "Transmitter");
		plan.setValue("siteid", "BEDFORD");
		for (int seq = 1; seq <= 2; seq++)
		{
			MboRemote instr = plan.getMboSet("PLUSCDSINSTR").add();
			// Instruments 1 and 2 each get a 0 to 200 range and points at inputs 50 and 150, so a
			// full copy holds two instruments of two points each.
			instr.setValue("instrseq", String.valueOf(seq));
			instr.setValue("instrcalrangefrom", "0");
			instr.setValue("instrcalrangeto", "200");
			for (String input : new String[] {"50", "150"})
				instr.getMboSet("PLUSCDSINSTRPOINTS").add().setValue("inputvalue", input);
		}
		plans.save();
		return plan;
	}

	private MboSetRemote sheets(String site) throws Exception
	{
		// A new set filtered by site, so it reads what was saved rather than the rows held in
		// plans.
		MboSetRemote set = server.getMboSet("PLUSDSPLAN", user);
		set.setWhere("siteid = '" + site + "'");
		return set;
	}

	private static String key(MXException e)
	{
		// Assertions compare the message key, not the translated text.
		return e.getErrorKey();
	}

	@Test
	void copyAcrossSiteKeepsThePlanNumberInTheOtherSite() throws Exception
	{
		PlusCDS plan = plan();
		MboSetRemote target = server.getMboSet("PLUSDSPLAN", user);
		// The clause 1=0 keeps the target set empty, so the copy is its only row.
		target.setWhere("1=0");
		// Runs the copy under a ten-second limit, so the test fails rather than hangs.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> plan.copyAcrossSite(target, "NASHUA"));
		target.save();

		MboRemote copy = sheets("NASHUA").getMbo(0);
		// The copy keeps the source's plan number; only its site, NASHUA, sets it apart.
		assertEquals(plan.getString("dsplannum"), copy.getString("dsplannum"));
		MboSetRemote instr = copy.getMboSet("PLUSCDSINSTR");
		assertEquals(2, instr.count());
		// The second instrument's second point should carry input 150 and site NASHUA, so children
		// are copied with the new site.
		MboSetRemote points = instr.getMbo(1).getMboSet("PLUSCDSINSTRPOINTS");
		assertEquals(2, points.count());
		assertEquals("150", points.getMbo(1).getString("inputvalue"));
		assertEquals("NASHUA", points.getMbo(1).getString("siteid"));
		// The BEDFORD source still holds its two instruments, so the copy did not move them.
		assertEquals(2, sheets("BEDFORD").getMbo(0).getMboSet("PLUSCDSINSTR").count());
	}

	@Test
	void bulkCopyAcrossSiteListsTheCopiesAndTheFailures() throws Exception
	{
		PlusCDS first = plan();
		PlusCDS second = plan();
		// A row with the second plan's number is inserted in NASHUA by SQL, so copying the second
		// plan there is expected to fail.
		server.executeSql("insert into PLUSDSPLAN (DSPLANNUM, REVISIONNUM, SITEID) values (?, 0, 'NASHUA')", second.getString("dsplannum"));
		Vector<PlusCDSRemote> sources = new Vector<PlusCDSRemote>();
		sources.add(first);
		sources.add(second);

		// The method is called on the first sheet the set returns; the sources vector alone
		// decides what is copied.
		PlusCDS any = (PlusCDS) server.getMboSet("PLUSDSPLAN", user).getMbo(0);
		String[] result = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> any.bulkCopyAcrossSite(sources, "NASHUA"));
		// result[0] lists the copied plan numbers and result[1] the failed ones, each followed by
		// a newline.
		assertEquals(first.getString("dsplannum") + "\n", result[0]);
		assertEquals(second.getString("dsplannum") + "\n", result[1]);
		// The two NASHUA sheets are the copy of the first plan and the row inserted by SQL.
		assertEquals(2, sheets("NASHUA").count());
		MboSetRemote instr = server.getMboSet("PLUSCDSINSTR", user);
		instr.setWhere("siteid = 'NASHUA'");
		// Only the first plan's two instruments are in NASHUA; the failed copy added none.
		assertEquals(2, instr.count());
		assertEquals(first.getString("dsplannum"), instr.getMbo(0).getString("dsplannum"));
	}

	/** Links copied by their key: one already there by the key is not copied again. */
	@Test
	void copyLinksSkipsThoseAlreadyThere() throws Exception
	{
		PlusCDS source = plan();
		// The source gets two links, A1 at L1 and A2 at L2, both for item PUMP.
		for (String[] link : new String[][] {{"A1", "L1"}, {"A2", "L2"}})
		{
			MboRemote row = source.getMboSet("PLUSCDSASSETSLINK").add();
			row.setValue("siteid", "BEDFORD", 11L);
			row.setValue("assetnum", link[0], 11L);
			row.setValue("location", link[1], 11L);
			row.setValue("itemnum", "PUMP", 11L);
		}
		// Each target sheet gets one existing link that matches the source on a single field:
		// asset A1, location L2 or item PUMP.
		String[][] there = {{"assetnum", "A1"}, {"location", "L2"}, {"itemnum", "PUMP"}};
		MboSetRemote[] targets = new MboSetRemote[3];
		for (int i = 0; i < 3; i++)
		{
			targets[i] = plan().getMboSet("PLUSCDSASSETSLINK");
			MboRemote row = targets[i].add();
			row.setValue("siteid", "BEDFORD", 11L);
			row.setValue(there[i][0], there[i][1], 11L);
		}
		// Each copy method runs against its own target, so each key is checked alone.
		source.copyAssets(targets[0]);
		source.copyLocations(targets[1]);
		source.copyItems(targets[2]);
		plans.save();
		// The asset copy skips A1 and adds A2. The location copy skips L2 and adds the L1 link,
		// whose asset is A1. The item copy adds nothing, since both source links have item PUMP,
		// which is already there.
		String[] expected = {"A2", "A1", null};
		for (int i = 0; i < 3; i++)
		{
			MboSetRemote saved = server.getMboSet("PLUSCDSASSETLINK", user);
			saved.setWhere("dsplannum = '" + targets[i].getMbo(0).getString("dsplannum") + "'");
			// After a copy the target holds two rows and the copied one is second; otherwise it
			// holds only the existing row.
			assertEquals(expected[i] == null ? 1 : 2, saved.count(), there[i][0]);
			if (expected[i] != null)
				assertEquals(expected[i], saved.getMbo(1).getString("assetnum"));
		}

		PlusCDS unnumbered = (PlusCDS) plans.add();
		// With the plan number blanked, each of the three copy methods is expected to refuse with
		// PlusCNoDSPlanNumDefined.
		unnumbered.setValue("dsplannum", "", 11L);
		assertEquals("PlusCNoDSPlanNumDefined", key(assertThrows(MXException.class, () -> unnumbered.copyAssets(targets[0]))));
		assertEquals("PlusCNoDSPlanNumDefined", key(assertThrows(MXException.class, () -> unnumbered.copyLocations(targets[0]))));
		assertEquals("PlusCNoDSPlanNumDefined", key(assertThrows(MXException.class, () -> unnumbered.copyItems(targets[0]))));
	}

	/** Host data: two sites in two organizations with their items, locations and assets. */
	private MboRemote link() throws Exception
	{
		// Two organizations with separate item sets, so MOTOR, LONDON and DOCK belong to EAGLEUK
		// and not to the BEDFORD link.
		server.executeSql("insert into ORGANIZATION (ORGID, ITEMSETID) values ('EAGLENA', 'SET1'), ('EAGLEUK', 'SET2')");
		server.executeSql("insert into SITE (SITEID, ORGID) values ('BEDFORD', 'EAGLENA'), ('LONDON', 'EAGLEUK')");
		server.executeSql("insert into ITEM (ITEMNUM, ITEMSETID, DESCRIPTION, ROTATING) values ('PUMP', 'SET1', 'Pump', 1),"
				+ " ('VALVE', 'SET1', 'Valve', 1), ('BOLT', 'SET1', 'Bolt', 0), ('MOTOR', 'SET2', 'Motor', 1)");
		server.executeSql("insert into LOCATIONS (LOCATION, SITEID, ORGID) values ('BAY1', 'BEDFORD', 'EAGLENA'),"
				+ " ('BAY2', 'BEDFORD', 'EAGLENA'), ('DOCK', 'LONDON', 'EAGLEUK')");
		// P9 is decommissioned and M3 is in LONDON; the lookups are expected to leave both out and
		// offer P1 and V2.
		server.executeSql("insert into ASSET (ASSETNUM, DESCRIPTION, SITEID, ORGID, ITEMNUM, LOCATION, STATUS) values"
				+ " ('P1', 'Feed pump', 'BEDFORD', 'EAGLENA', 'PUMP', 'BAY1', 'OPERATING'),"
				+ " ('V2', 'Relief valve', 'BEDFORD', 'EAGLENA', 'VALVE', 'BAY2', 'NOT READY'),"
				+ " ('P9', 'Old pump', 'BEDFORD', 'EAGLENA', 'PUMP', 'BAY1', 'DECOMMISSIONED'),"
				+ " ('M3', 'Motor', 'LONDON', 'EAGLEUK', 'MOTOR', 'DOCK', 'OPERATING')");
		// The link row stays unsaved with org EAGLENA and site BEDFORD, which the expected lookup
		// lists follow.
		MboRemote link = plan().getMboSet("PLUSCDSASSETSLINK").add();
		link.setValue("orgid", "EAGLENA");
		link.setValue("siteid", "BEDFORD");
		return link;
	}

	/** The values of attr in the lookup list of the link's field attr, as the host's screen shows them. */
	private static String values(MboRemote link, String attr) throws Exception
	{
		// Reads the list the field's adapter offers and joins each row's attr with spaces until
		// getMbo returns null.
		MboSetRemote list = ((Mbo) link).getMboValue(attr).getAdapter().getList();
		String s = "";
		for (int i = 0; list.getMbo(i) != null; i++)
			s = s + list.getMbo(i).getString(attr) + " ";
		return s.trim();
	}

	@Test
	void linkFieldsLookUpAndShowTheAssetDescription() throws Exception
	{
		MboRemote link = link();
		assertEquals("P1 V2", values(link, "assetnum"));
		// BOLT, the only non-rotating item in SET1, is expected to be left out of the item list.
		assertEquals("PUMP VALVE", values(link, "itemnum"));
		assertEquals("BAY1 BAY2", values(link, "location"));

		link.setValue("assetnum", "P1");
		// Setting the asset fills assetdescription from the asset record.
		assertEquals("Feed pump", link.getString("assetdescription"));
		link.setValue("itemnum", "PUMP");
		link.setValue("location", "BAY1");
		plans.save();
		assertEquals("P1", server.getMboSet("PLUSCDSASSETLINK", user).getMbo(0).getString("assetnum"));
		for (String field : new String[] {"itemnum", "location", "assetnum"})
		{
			// assetdescription is reset to Feed pump before each blanking, so item, location and
			// asset are each shown to clear it on their own.
			link.setValue("assetdescription", "Feed pump", 11L);
			link.setValue(field, "");
			assertEquals("", link.getString("assetdescription"), field);
		}
	}

	@Test
	void linkFieldsRefuseValuesOutOfTheListOrNotMatchingTheAsset() throws Exception
	{
		MboRemote link = link();
		// Each refused value lies outside its lookup list: a decommissioned asset, another site's
		// asset, another item set's item and another site's location.
		for (String[] refused : new String[][] {{"assetnum", "P9"}, {"assetnum", "M3"}, {"itemnum", "MOTOR"}, {"location", "DOCK"}})
			assertEquals("notvalid", key(assertThrows(MXException.class, () -> link.setValue(refused[0], refused[1]))), refused[1]);

		link.setValue("assetnum", "P1");
		// With P1 set, an item or location that differs from P1's (PUMP, BAY1) is refused, and the
		// item stays blank.
		assertEquals("ItemNotEqAsset", key(assertThrows(MXException.class, () -> link.setValue("itemnum", "VALVE"))));
		assertEquals("LocationNotEqAsset", key(assertThrows(MXException.class, () -> link.setValue("location", "BAY2"))));
		assertEquals("", link.getString("itemnum"));
		link.setValue("itemnum", "PUMP");
		// With item PUMP set, switching to V2 (VALVE in BAY2) is refused, and P1 keeps its value
		// and description.
		assertEquals("AssetNotEqItemLoc", key(assertThrows(MXException.class, () -> link.setValue("assetnum", "V2"))));
		assertEquals("P1", link.getString("assetnum"));
		assertEquals("Feed pump", link.getString("assetdescription"));
	}
}
