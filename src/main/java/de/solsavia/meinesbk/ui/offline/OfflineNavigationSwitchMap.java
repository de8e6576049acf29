package de.solsavia.meinesbk.ui.offline;

import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation;

public final class OfflineNavigationSwitchMap
{
  public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation = new int[SCNavigationLocation.values().length];

  static {
    // The numbers are dense and follow this write order, not the ordinals: LOGIN reads 7 and
    // EXTERNAL_LINK 8 whatever their ordinals are. Renumbering one entry changes the value any
    // reader of the table sees for that location.
    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.MAIN.ordinal()] = 1;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.WEB.ordinal()] = 2;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.REGISTRATION.ordinal()] = 3;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.REGISTRATION_ACTIVATION.ordinal()] = 4;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.PASSWORD_FORGET.ordinal()] = 5;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.PASSWORD_FORGET_CONFIRMATION.ordinal()] = 6;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.LOGIN.ordinal()] = 7;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.EXTERNAL_LINK.ordinal()] = 8;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.OFFICE.ordinal()] = 9;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.SETTINGS.ordinal()] = 10;
  }
}
