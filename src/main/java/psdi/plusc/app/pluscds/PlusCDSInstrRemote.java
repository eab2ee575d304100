/*
 * Remote type that PlusCDSInstr implements; it declares nothing beyond MboRemote.
 */
package psdi.plusc.app.pluscds;

import psdi.mbo.MboRemote;

public interface PlusCDSInstrRemote extends MboRemote
{
}
