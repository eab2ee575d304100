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
 * values and tolerance limits, approves the sheet and prints its status history; then applies it
 * to a work order, enters as-found and as-left readings and prints the calibration status.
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
		instr.setValue("tol1lowervalue", "-0.05");
		instr.setValue("tol1uppervalue", "0.05");
		instr.setValue("tol1status", "ADJUST");
		instr.setValue("tol2type", "%SPAN");
		instr.setValue("tol2lowervalue", "-0.50");
		instr.setValue("tol2uppervalue", "0.50");
		instr.setValue("tol2status", "FAIL");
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

		// The approved sheet is applied to a work order and the readings are entered on its points.
		server.executeSql("update MAXVARS set VARVALUE = '1' where VARNAME = 'PLUSCAUTOSTATUS'");
		MboSetRemote wos = server.getMboSet("WORKORDER", user);
		MboRemote wo = wos.add();
		wo.setValue("description", "Calibrate PT-101");
		wo.setValue("orgid", "EAGLENA");
		wo.setValue("siteid", "BEDFORD");
		MboRemote wods = wo.getMboSet("PLUSCWODS").add();
		wods.setValue("dsplannum", plan.getString("dsplannum"));
		wos.save();
		MboSetRemote woPoints = wods.getMboSet("PLUSCWODSINSTR").getMbo(0).getMboSet("PLUSCWODSINSTRPOINTS");
		String[][] readings = {{"0.00", "4.03", "4.01"}, {"50.00", "12.12", "12.02"}};
		for (int i = 0; i < readings.length; i++)
		{
			MboRemote p = woPoints.getMbo(i);
			p.setValue("asfoundinput", readings[i][0]);
			p.setValue("asfoundoutput", readings[i][1]);
			p.setValue("asleftinput", readings[i][0]);
			p.setValue("asleftoutput", readings[i][2]);
			System.out.println("Point " + p.getString("point") + " at " + p.getString("asfoundinput") + ": as found "
					+ p.getString("asfoundoutput") + " (limits " + p.getString("asfoundtol1lower") + " .. "
					+ p.getString("asfoundtol1upper") + ", error " + p.getString("asfounderror1") + "), as left "
					+ p.getString("asleftoutput") + " (error " + p.getString("aslefterror1") + ")");
		}
		wos.save();
		System.out.println("Work order " + wo.getString("wonum") + ", data sheet " + wods.getString("dsplannum")
				+ " revision " + wods.getString("revisionnum") + ": as found " + wods.getString("asfoundcalstatus")
				+ ", as left " + wods.getString("asleftcalstatus"));
	}
}
