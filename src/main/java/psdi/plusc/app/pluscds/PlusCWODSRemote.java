/*
 * Marker interface extending MboRemote; it declares no methods of its own.
 */
package psdi.plusc.app.pluscds;

import psdi.mbo.MboRemote;

public interface PlusCWODSRemote extends MboRemote
{
}
