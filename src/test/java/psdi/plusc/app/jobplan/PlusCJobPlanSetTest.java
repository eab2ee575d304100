/*
 * Checks that saving a job plan after deleting two of its asset and location links also removes
 * the matching asset links from the data sheet the job plan names. A second data sheet holding the
 * same three links keeps all of them.
 */
package psdi.plusc.app.jobplan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;

/**
 * The job plan job J1, from a fresh database through the stand-in.
 */
class PlusCJobPlanSetTest
{
	@Test
	void savingAJobPlanDeletesTheDataSheetLinksOfItsDeletedAssetLinks() throws Exception
	{
		MXServer server = MXServer.start();
		UserInfo user = new UserInfo("WILSON", Locale.US, "EN");
		MboSetRemote plans = server.getMboSet("PLUSDSPLAN", user);
		String[] sheets = new String[2];
		for (int i = 0; i < 2; i++)
		{
			MboRemote plan = plans.add();
			plan.setValue("description", "Sheet " + i);
			// Both sheets get the same three links, P1, BAY2 and V3, so only the link to JP7 can
			// explain a difference between them afterwards.
			for (String[] link : new String[][] {{"assetnum", "P1"}, {"location", "BAY2"}, {"assetnum", "V3"}})
				plan.getMboSet("PLUSCDSASSETSLINK").add().setValue(link[0], link[1], 11L);
			sheets[i] = plan.getString("dsplannum");
		}
		plans.save();
		server.executeSql("insert into JOBPLAN (JPNUM, DESCRIPTION) values ('JP7', 'Quarterly check')");
		server.executeSql("insert into PLUSCJPDATASHEET (JPNUM, DSPLANNUM, REVISIONNUM) values ('JP7', ?, 0)", sheets[0]);
		server.executeSql("insert into JPASSETSPLINK (JPNUM, ASSETNUM, LOCATION) values ('JP7', 'P1', null), ('JP7', null, 'BAY2'), ('JP7', 'V3', null)");

		MboSetRemote jobPlans = server.getMboSet("JOBPLAN", user);
		MboSetRemote jpLinks = jobPlans.getMbo(0).getMboSet("JPASSETSPLINK");
		// The first two rows of the set are deleted; the assertions expect these to be P1 and
		// BAY2, leaving V3.
		jpLinks.getMbo(0).delete(0L);
		jpLinks.getMbo(1).delete(0L);
		jobPlans.save();

		// Only one job plan link is expected to remain after the save.
		assertEquals(1, server.getMboSet("JPASSETSPLINK", user).count(16));
		MboSetRemote left = server.getMboSet("PLUSCDSASSETLINK", user);
		left.setWhere("dsplannum = '" + sheets[0] + "'");
		assertEquals(1, left.count());
		assertEquals("V3", left.getMbo(0).getString("assetnum"));
		left.setWhere("dsplannum = '" + sheets[1] + "'");
		// reset makes the set read again under the new where clause instead of keeping the first
		// sheet's rows.
		left.reset();
		assertEquals(3, left.count());
	}
}
