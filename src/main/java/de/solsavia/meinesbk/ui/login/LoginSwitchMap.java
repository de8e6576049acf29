package de.solsavia.meinesbk.ui.login;

import de.solsavia.meinesbk.helper.common.DialogResult;
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLogoutCause;
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation;

public final class LoginSwitchMap
{
  public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation = new int[SCNavigationLocation.values().length];

  public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLogoutCause = new int[SCLogoutCause.values().length];

  public static final int[] $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult = new int[DialogResult.values().length];

  static {
    // Only the two password and two registration locations get numbers 1 to 4; MAIN, LOGIN and
    // every other location read 0.
    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.PASSWORD_FORGET.ordinal()] = 1;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.PASSWORD_FORGET_CONFIRMATION.ordinal()] = 2;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.REGISTRATION.ordinal()] = 3;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.REGISTRATION_ACTIVATION.ordinal()] = 4;

    // The three listed logout causes get distinct numbers, so NONE reads 1, AUTOLOGOUT 2 and
    // SYSTEM 3.
    $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLogoutCause[SCLogoutCause.NONE.ordinal()] = 1;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLogoutCause[SCLogoutCause.AUTOLOGOUT.ordinal()] = 2;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$authentication$SCLogoutCause[SCLogoutCause.SYSTEM.ordinal()] = 3;

    // In this DialogResult table only POSITIVE reads 1; NEGATIVE and CANCELED both read 0, so this
    // table cannot tell them apart.
    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult[DialogResult.POSITIVE.ordinal()] = 1;
  }
}
