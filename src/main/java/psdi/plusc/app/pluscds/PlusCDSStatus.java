/*
 * Holds one status history row of a datasheet plan. add copies the owning plan's keys, status and
 * revision into the row, and getPlusDSStatusRecord returns the row's fields as a vector in a fixed
 * order.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * This mbo class represents a status history record for plusdsplan
 */
public class PlusCDSStatus  extends Mbo implements PlusCDSStatusRemote {

  public PlusCDSStatus(psdi.mbo.MboSet plusdshistoryset) throws MXException,
      RemoteException {
    super(plusdshistoryset);
  }

  public void init() throws MXException {
    // Flag 7L is set before the base init runs.
    setFlag(7L, true);
    super.init();
  }

  /**
   * A history row must be created under a PLUSDSPLAN owner, or needDSOwner is thrown. changedate
   * takes the plan's statusdate, so the row records when the status was set.
   */
  public void add() throws MXException, RemoteException {

    super.add();
    MboRemote plusdsplan = this.getOwner();
    if (plusdsplan != null && plusdsplan.getName().equals("PLUSDSPLAN")) {
      this.setValue("orgid", plusdsplan.getString("orgid"), 11L);
      this.setValue("siteid", plusdsplan.getString("siteid"), 11L);
      this.setValue("dsplannum", plusdsplan.getString("dsplannum"), 11L);
      this.setValue("status", plusdsplan.getString("status"), 11L);
      this.setValue("changedate", plusdsplan.getDate("statusdate"), 11L);
      this.setValue("changeby", this.getUserName(),11L);
      this.setValue("revisionnum", plusdsplan.getString("revisionnum"),11L);
    }
    else {
      throw new MXApplicationException("plusdsplan", "needDSOwner");
    }
  }
  
  
  /**
   * Element order is changedate, memo, status, changeby, dsplannum and revisionnum, followed by an
   * empty string as a seventh element.
   */
  public Vector getPlusDSStatusRecord() throws MXException, RemoteException {
    Vector statusRecord = new Vector();
    statusRecord.addElement(getMboValueData("changedate").getData());
    statusRecord.addElement(getMboValueData("memo").getData());
    statusRecord.addElement(getMboValueData("status").getData());
    statusRecord.addElement(getMboValueData("changeby").getData());
    statusRecord.addElement(getMboValueData("dsplannum").getData());
    statusRecord.addElement(getMboValueData("revisionnum").getData());
    statusRecord.addElement("");
    return statusRecord;

  }
}
