/*
 * Remote type that PlusCDSPoint implements; it declares nothing beyond MboRemote.
 */
package psdi.plusc.app.pluscds;

import psdi.mbo.MboRemote;

public interface PlusCDSPointRemote extends MboRemote
{
}
