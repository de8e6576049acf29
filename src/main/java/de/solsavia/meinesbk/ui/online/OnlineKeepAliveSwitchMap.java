package de.solsavia.meinesbk.ui.online;

import de.solsavia.meinesbk.shared.datamodel.authentication.SCKeepAliveCode;

/**
 * Only SUCCESS has a case (1). Every other keep-alive code reads 0 and takes the default branch.
 */
public final class OnlineKeepAliveSwitchMap
{
  public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCKeepAliveCode = new int[SCKeepAliveCode.values().length];

  static {
    $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCKeepAliveCode[SCKeepAliveCode.SUCCESS.ordinal()] = 1;
  }
}
