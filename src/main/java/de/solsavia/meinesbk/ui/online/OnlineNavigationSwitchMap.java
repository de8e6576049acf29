package de.solsavia.meinesbk.ui.online;

import de.solsavia.meinesbk.helper.common.DialogResult;
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationItem;
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation;
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationTab;

public final class OnlineNavigationSwitchMap
{
  /**
   * Holds POSITIVE 1, NEGATIVE 2, CANCELED 3; the next two fields get exactly the same values but
   * remain separate arrays.
   */
  public static final int[] $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult = new int[DialogResult.values().length];

  public static final int[] $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$ = new int[DialogResult.values().length];

  public static final int[] $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$$ = new int[DialogResult.values().length];

  /**
   * Unlike the three tables above, this one leaves CANCELED at 0, so only POSITIVE and NEGATIVE
   * get the numbers 1 and 2.
   */
  public static final int[] $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$$$ = new int[DialogResult.values().length];

  /**
   * Covers the login, registration, password and logout locations plus EXTERNAL_LINK, numbered 1
   * to 7.
   */
  public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation = new int[SCNavigationLocation.values().length];

  /**
   * Holds a second location group, PRIVACY through START_PAGE, numbered 1 to 11. No location is
   * numbered in both this table and the one above, so LOGIN, for example, reads 5 there and 0
   * here.
   */
  public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation$ = new int[SCNavigationLocation.values().length];

  /**
   * Numbers five tabs, MAILBOX as 1 through COMMON as 5.
   */
  public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationTab = new int[SCNavigationTab.values().length];

  /**
   * Numbers only three of the same tabs, in a different order: PROFILE reads 3 in the table above
   * but 1 here, and DEFAULT and COMMON read 0 here. Values from these two tables are therefore not
   * comparable.
   */
  public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationTab$ = new int[SCNavigationTab.values().length];

  /**
   * Only STATIC is marked with 1; any other SCNavigationItem.Type reads 0.
   */
  public static final int[] $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationItem$Type = new int[SCNavigationItem.Type.values().length];

  static {
    // Each assignment writes only to its own array, so regrouping these statements changes no
    // stored value.
    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult[DialogResult.POSITIVE.ordinal()] = 1;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult[DialogResult.NEGATIVE.ordinal()] = 2;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult[DialogResult.CANCELED.ordinal()] = 3;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$[DialogResult.POSITIVE.ordinal()] = 1;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$[DialogResult.NEGATIVE.ordinal()] = 2;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$[DialogResult.CANCELED.ordinal()] = 3;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$$[DialogResult.POSITIVE.ordinal()] = 1;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$$[DialogResult.NEGATIVE.ordinal()] = 2;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$$[DialogResult.CANCELED.ordinal()] = 3;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$$$[DialogResult.POSITIVE.ordinal()] = 1;

    $SwitchMap$de$sbk$meinesbk$helper$common$DialogResult$$$[DialogResult.NEGATIVE.ordinal()] = 2;

    // The values follow this write sequence, starting with REGISTRATION_ACTIVATION; nothing ties
    // them to the enum's ordinals.
    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.REGISTRATION_ACTIVATION.ordinal()] = 1;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.REGISTRATION.ordinal()] = 2;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.PASSWORD_FORGET_CONFIRMATION.ordinal()] = 3;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.PASSWORD_FORGET.ordinal()] = 4;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.LOGIN.ordinal()] = 5;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.LOGOUT.ordinal()] = 6;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation[SCNavigationLocation.EXTERNAL_LINK.ordinal()] = 7;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation$[SCNavigationLocation.PRIVACY.ordinal()] = 1;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation$[SCNavigationLocation.SETTINGS.ordinal()] = 2;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation$[SCNavigationLocation.OFFICE.ordinal()] = 3;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation$[SCNavigationLocation.SERVICE_NUMBER.ordinal()] = 4;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation$[SCNavigationLocation.HELP.ordinal()] = 5;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation$[SCNavigationLocation.IMPRINT.ordinal()] = 6;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation$[SCNavigationLocation.ACCESSIBILITY_STATEMENT.ordinal()] = 7;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation$[SCNavigationLocation.FEEDBACK.ordinal()] = 8;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation$[SCNavigationLocation.MAIN.ordinal()] = 9;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation$[SCNavigationLocation.WEB.ordinal()] = 10;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationLocation$[SCNavigationLocation.START_PAGE.ordinal()] = 11;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationTab[SCNavigationTab.MAILBOX.ordinal()] = 1;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationTab[SCNavigationTab.UPLOAD.ordinal()] = 2;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationTab[SCNavigationTab.PROFILE.ordinal()] = 3;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationTab[SCNavigationTab.DEFAULT.ordinal()] = 4;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationTab[SCNavigationTab.COMMON.ordinal()] = 5;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationTab$[SCNavigationTab.PROFILE.ordinal()] = 1;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationTab$[SCNavigationTab.MAILBOX.ordinal()] = 2;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationTab$[SCNavigationTab.UPLOAD.ordinal()] = 3;

    $SwitchMap$de$sbk$meinesbk$shared$datamodel$navigation$SCNavigationItem$Type[SCNavigationItem.Type.STATIC.ordinal()] = 1;
  }
}
