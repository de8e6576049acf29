package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementFamilyMembersInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementOption

/**
 * The class handles the logic of the family member change input.
 */
class SCFormViewDataFamilyMemberInput(
    override val element: SCAPIFormElementFamilyMembersInput
) : SCFormInputViewData(element) {

    /**
     * The method returns whether the input field has selectable family members.
     * @return true, if family members can be selected.
     */
    fun hasFamilyMembers(): Boolean =
        element.options.size > 1

    /**
     * Preselected family member of the contact data
     * If the contact data are sent to the customer via 2FA, the user should manually select a family member, if he has any.
     * @return the preselected family member or null
     */
    fun preselectedItem(): SCAPIFormElementOption? =
        if (element.is2FA && hasFamilyMembers()) null
        else element.options.firstOrNull()
}
