/* The start: plays the host's part (the host can't be had): starts the stand-in on a fresh database and drives the add-on's records as the host's screens would. */
package psdi.plusc.example;

import java.util.Date;
import java.util.Locale;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.plusc.app.pluscds.PlusCDS;
import psdi.security.UserInfo;
import psdi.server.MXServer;

/**
 * Makes a data sheet with an instrument and two calibration points, prints the points' output
 * values and tolerance limits, approves the sheet and prints its status history.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		MXServer server = MXServer.start();
		UserInfo user = new UserInfo("WILSON", Locale.US, "EN");

		MboSetRemote plans = server.getMboSet("PLUSDSPLAN", user);
		PlusCDS plan = (PlusCDS) plans.add();
		plan.setValue("description", "Pressure transmitter 0-100 psi, 4-20 mA");
		plan.setValue("orgid", "EAGLENA");
		plan.setValue("siteid", "BEDFORD");

		MboRemote instr = plan.getMboSet("PLUSCDSINSTR").add();
		instr.setValue("instrseq", "1");
		instr.setValue("description", "Transmitter output");
		instr.setValue("plantype", "ANALOG");
		instr.setValue("inputprecision", "2");
		instr.setValue("outputprecision", "2");
		instr.setValue("instrcalrangefrom", "0.00");
		instr.setValue("instrcalrangeto", "100.00");
		instr.setValue("instroutrangefrom", "4.00");
		instr.setValue("instroutrangeto", "20.00");
		instr.setValue("outputrange", true);
		instr.setValue("tol1type", "EU");
		instr.setValue("tol1lowervalue", "-0.5");
		instr.setValue("tol1uppervalue", "0.5");
		MboSetRemote points = instr.getMboSet("PLUSCDSINSTRPOINTS");
		for (String input : new String[] {"0.00", "50.00"})
		{
			MboRemote point = points.add();
			point.setValue("point", String.valueOf(points.count()));
			point.setValue("inputvalue", input);
			System.out.println("Point " + point.getString("point") + ": input " + point.getString("inputvalue")
					+ " (" + point.getString("inputpercent") + " %) -> output " + point.getString("outputvalue")
					+ ", tolerance 1 " + point.getString("tol1lower") + " .. " + point.getString("tol1upper"));
		}
		plans.save();

		plan.changeStatus("WAPPR", new Date(), "Ready for review");
		plan.changeStatus("APPR", new Date(), "Reviewed");
		plans.save();

		System.out.println("Data sheet " + plan.getString("dsplannum") + " revision " + plan.getString("revisionnum")
				+ ": " + plan.getString("description"));
		System.out.println("Status " + plan.getString("status"));
		MboSetRemote history = plan.getMboSet("PLUSCDSSTATUS");
		for (int i = 0; history.getMbo(i) != null; i++)
		{
			MboRemote h = history.getMbo(i);
			System.out.println("  " + h.getString("status") + " by " + h.getString("changeby") + ": " + h.getString("memo"));
		}
	}
}
