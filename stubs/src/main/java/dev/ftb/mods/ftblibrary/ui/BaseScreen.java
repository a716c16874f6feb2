// Stand-in for FTB Library's BaseScreen: a GUI of FTB's widget toolkit, shown inside a ScreenWrapper.
package dev.ftb.mods.ftblibrary.ui;

public abstract class BaseScreen {
}
