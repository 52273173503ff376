/*
 * Lets the user pick the AI provider, edit that provider's stored settings and edit the system
 * message. The provider field starts as the factory's current provider. Each provider menu item
 * saves the outgoing provider's config root, swaps the field and calls updateProvider, which
 * repoints the config panel, tip and button caption. AiFactory only learns the choice in apply,
 * which saves the chosen provider's root, makes it current and stores the system message through
 * Configuration.
 */
package com.alravia.dbs.ai.editor

import com.alravia.common_ai.provider.AiProvider
import com.alravia.dbs.ai.engine.AiConfigStore
import com.alravia.dbs.ai.engine.AiDi
import com.alravia.dbs.ai.engine.AiFactory
import com.alravia.dbs.config.fx.FxConfigurationPanel
import com.alravia.dbs.config.system.Configuration
import com.alravia.dbs.dialogs.schema.DialogCloseDecision
import com.alravia.dbs.sys.fx.DialogExt
import com.alravia.dbs.sys.fx.HtmlLabel
import com.alravia.dbs.sys.fx.addCell
import com.alravia.dbs.sys.fx.aligned
import com.alravia.dbs.sys.fx.grow
import com.alravia.dbs.sys.fx.spaced
import com.alravia.dbs.sys.fx.withChildren
import com.alravia.dbs.sys.fx.withColumns
import com.alravia.dbs.sys.fx.withGaps
import com.alravia.dbs.sys.fx.withPadding
import com.alravia.dbs.sys.fx.withRows
import javafx.event.ActionEvent
import javafx.geometry.Pos
import javafx.scene.Node
import javafx.scene.control.Menu
import javafx.scene.control.MenuButton
import javafx.scene.control.MenuItem
import javafx.scene.control.TabPane
import javafx.scene.control.TextArea
import javafx.scene.layout.GridPane
import javafx.scene.layout.VBox

class FxAiSettingsDialog(val editor: FxAiEditor) : DialogExt(editor.scene.window) {
    var provider: AiProvider = AiFactory.currentProvider

    val tipLabel = HtmlLabel("", false)

    val providerLabel = rx.label("providerLabel")
    val providerButton = MenuButton(provider.toString())
    val systemMessageArea = TextArea()
    val configPanel = FxConfigurationPanel(false)

    init {
        // The subscription provider sits at the top level of the button's menu, the key-based
        // cloud providers in one submenu and the local provider in another.
        val ownKeyMenu = Menu("Own Key")
        ownKeyMenu.items.add(ProviderMenuItem(AiDi.openAiProvider))
        ownKeyMenu.items.add(ProviderMenuItem(AiDi.azureOpenAiProvider))
        ownKeyMenu.items.add(ProviderMenuItem(AiDi.anthropicProvider))
        ownKeyMenu.items.add(ProviderMenuItem(AiDi.geminiProvider))
        ownKeyMenu.items.add(ProviderMenuItem(AiDi.deepSeekProvider))
        ownKeyMenu.items.add(ProviderMenuItem(AiDi.grokProvider))
        ownKeyMenu.items.add(ProviderMenuItem(AiDi.mistralProvider))
        val localMenu = Menu("Installed Locally")
        localMenu.items.add(ProviderMenuItem(AiDi.ollamaProvider))
        providerButton.items.addAll(ProviderMenuItem(AiDi.subscriptionProvider), ownKeyMenu, localMenu)

        configPanel.prefWidth = 600.0
        configPanel.prefHeight = 400.0

        // The prompt area starts with editor.buildSystemPrompt(), and apply stores whatever the
        // area holds at that point as the configured system message.
        systemMessageArea.setText(editor.buildSystemPrompt())
        // Runs once here so the panel, tip and caption match the starting provider before the
        // dialog is shown.
        updateProvider()
    }

    /**
     * Re-syncs the three provider-dependent widgets with the provider field, so it must follow
     * every change to provider. Whatever rootFor returns, including null, is handed to the panel
     * as is.
     */
    fun updateProvider() {
        configPanel.setProperty(AiConfigStore.rootFor(provider))
        tipLabel.setText(provider.tip)
        providerButton.setText(provider.toString())
    }

    override fun createContentPane(): Node {
        val providerGrid = GridPane().withGaps().withPadding(15.0).withColumns(-2, -1).withRows(-2, -2, -1)
            .addCell(providerLabel, "0,0,r,c")
            .addCell(providerButton, "1,0,l,c")
            .addCell(tipLabel, "0,1,2,1,c,c")
            .addCell(configPanel, "0,2,2,2,f,f")

        val systemMessageBox = VBox().spaced().aligned(Pos.TOP_LEFT)
            .withChildren(rx.label("systemMessageLabel"), systemMessageArea.grow())

        val securityBox = VBox().spaced().aligned(Pos.TOP_LEFT)
            .withChildren(rx.textLabel("securityMessageLabel", false))

        val providersTab = rx.tab("providersTab", providerGrid, false)
        val promptTab = rx.tab("promptsTab", systemMessageBox, false)
        val securityTab = rx.tab("securityTab", securityBox, false)

        return TabPane(
            providersTab,
            promptTab,
            securityTab,

            )
    }

    override fun createButtons() {
        this.addOkButton()
        this.addCancelButton()
        addHelpButton("ai")
    }

    /**
     * Saves the chosen provider's root (skipped when rootFor returns null), then makes that
     * provider current, sets the system message, and saves Configuration.root after the message is
     * set. The dialog always closes.
     */
    override fun apply(): DialogCloseDecision {
        val root = AiConfigStore.rootFor(provider)
        root?.save()
        AiFactory.currentProvider = provider
        Configuration.aiSystemMessage.setValue(systemMessageArea.getText())
        Configuration.root.save()
        return DialogCloseDecision.CLOSE
    }

    /**
     * The constructor parameter shadows the dialog's provider field, so the outgoing provider
     * needs the this@FxAiSettingsDialog qualifier. The save runs on each switch, so a provider's
     * edits are written even if the dialog is later cancelled.
     */
    inner class ProviderMenuItem(provider: AiProvider) : MenuItem(provider.toString()) {
        init {
            setOnAction { e: ActionEvent?  ->
                // Keep the settings of the previous provider before switching.
                val origin = AiConfigStore.rootFor(this@FxAiSettingsDialog.provider)
                origin?.save()
                this@FxAiSettingsDialog.provider = provider
                updateProvider()
            }
        }
    }
}
