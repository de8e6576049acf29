/*
 * Lists push notification topics as switches, with an optional hint row after the last topic. Each
 * switch writes its value straight into the shared settings.pushSetting object, logs a tracking
 * event when a tracking manager is present, and passes the whole settings object to
 * SettingsChangedListener. The layout resource id doubles as the view type, which picks between a
 * TopicViewHolder with a switch and a plain BaseViewHolder for the hint.
 */
package de.solsavia.meinesbk.pushsettings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager

class PushSettingsAdapter(private val trackingManager: SCTrackingManager?, private var settings: SCPushSetting, private val settingsChangedListener: SettingsChangedListener, private var showHint: Boolean, private var enabled: Boolean) : RecyclerView.Adapter<PushSettingsAdapter.BaseViewHolder>() {

    interface SettingsChangedListener {
        fun onSettingsChanged(pushSetting: SCPushSetting, enabled: Boolean)
    }

    /**
     * Plain holder used as is for the hint row, which needs no binding.
     */
    open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class TopicViewHolder(view: View) : BaseViewHolder(view) {
        val switchView: SwitchCompat

        init {
            switchView = view.findViewById(R.id.item_push_switch)
        }
    }

    override fun getItemCount(): Int {
        // The hint adds one extra row at the end. For example, 5 topics with showHint gives 6
        // rows, and row 5 is the hint.
        val count = if (showHint) settings.topicsCount() + 1 else settings.topicsCount()
        return count
    }

    override fun getItemViewType(position: Int): Int {
        // Positions 0 to topicsCount-1 are topics; any later position is the hint.
        return if (position <= settings.topicsCount() - 1)  R.layout.push_item_topic else R.layout.push_item_hint
    }

    private fun bindItem(holder: TopicViewHolder, position: Int) {
        // The row itself is hidden from accessibility so the switch, which carries the text, is
        // announced.
        holder.itemView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

        holder.switchView.isEnabled = enabled
        // The old listener is removed before isChecked is set, so a recycled holder does not fire
        // tracking and change callbacks for the programmatic update.
        holder.switchView.setOnCheckedChangeListener(null)
        // Topics are mapped to fixed positions 0 to 4, each with its own text, field and tracking
        // events.
        when (position) {
            0 -> {
                holder.switchView.text = holder.itemView.context.getString(R.string.notifications_topic_mailbox)
                // A missing mailbox value shows as on, while every other topic shows as off when
                // unset.
                holder.switchView.isChecked = settings.pushSetting.mailboxSetting ?: true
                holder.switchView.setOnCheckedChangeListener { _, isChecked ->
                    trackingManager?.trackEvent(SCTrackingView.PushActivation, if (isChecked) SCTrackingEvent.ActivateOnlinePost else SCTrackingEvent.DeactivateOnlinePost)
                    settings.pushSetting.mailboxSetting = isChecked
                    // The listener gets the whole mutated settings object plus the enabled flag
                    // given at construction.
                    settingsChangedListener.onSettingsChanged(settings, enabled)
                }
            }
            1 -> {
                holder.switchView.text = holder.itemView.context.getString(R.string.notifications_topic_prevention_and_offers)
                holder.switchView.isChecked = settings.pushSetting.preventionAndOffers ?: false
                holder.switchView.setOnCheckedChangeListener { _, isChecked ->
                    trackingManager?.trackEvent(SCTrackingView.PushActivation, if (isChecked) SCTrackingEvent.ActivatePreventionAndOffers else SCTrackingEvent.DeactivatePreventionAndOffers)
                    settings.pushSetting.preventionAndOffers = isChecked
                    settingsChangedListener.onSettingsChanged(settings, enabled)
                }
            }
            2 -> {
                holder.switchView.text = holder.itemView.context.getString(R.string.notifications_topic_about_insurance)
                holder.switchView.isChecked = settings.pushSetting.aboutInsurance ?: false
                holder.switchView.setOnCheckedChangeListener { _, isChecked ->
                    trackingManager?.trackEvent(SCTrackingView.PushActivation, if (isChecked) SCTrackingEvent.ActivateAboutInsurance else SCTrackingEvent.DeactivateAboutInsurance)
                    settings.pushSetting.aboutInsurance = isChecked
                    settingsChangedListener.onSettingsChanged(settings, enabled)
                }
            }
            3 -> {
                holder.switchView.text = holder.itemView.context.getString(R.string.notifications_topic_updates_for_processes)
                holder.switchView.isChecked = settings.pushSetting.updatesForProcesses ?: false
                holder.switchView.setOnCheckedChangeListener { _, v ->
                    trackingManager?.trackEvent(SCTrackingView.PushActivation, if (v) SCTrackingEvent.ActivateUpdatesForProcesses else SCTrackingEvent.DeactivateUpdatesForProcesses)
                    settings.pushSetting.updatesForProcesses = v
                    settingsChangedListener.onSettingsChanged(settings, enabled)
                }
            }
            4 -> {
                holder.switchView.text = holder.itemView.context.getString(R.string.notifications_topic_news_services)
                holder.switchView.isChecked = settings.pushSetting.serviceNews ?: false
                holder.switchView.setOnCheckedChangeListener { _, v ->
                    trackingManager?.trackEvent(SCTrackingView.PushActivation, if (v) SCTrackingEvent.ActivateDigitalServices else SCTrackingEvent.DeactivateDigitalServices)
                    settings.pushSetting.serviceNews = v
                    settingsChangedListener.onSettingsChanged(settings, enabled)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Only topic rows are bound; the hint layout is shown unchanged.
        when (holder) {
            is TopicViewHolder -> bindItem(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(viewType, parent, false)

        // Any view type other than the topic layout, i.e. the hint, gets the plain holder.
        return when (viewType) {
            R.layout.push_item_topic -> TopicViewHolder(v)
            else -> BaseViewHolder(v)
        }
    }

}
