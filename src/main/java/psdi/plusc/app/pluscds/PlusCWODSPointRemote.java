/*
 * Remote type that PlusCWODSPoint implements; it declares nothing beyond MboRemote.
 */
package psdi.plusc.app.pluscds;

import psdi.mbo.MboRemote;

public interface PlusCWODSPointRemote extends MboRemote
{
}
