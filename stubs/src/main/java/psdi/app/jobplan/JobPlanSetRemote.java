/* Stand-in for the host's psdi.app.jobplan.JobPlanSetRemote: the host can't be had, so this plain version lets the add-on run. */
package psdi.app.jobplan;

import psdi.mbo.MboSetRemote;

public interface JobPlanSetRemote extends MboSetRemote
{
}
