package config;

/**
 * Config screen of the actions that start, stop or toggle a monitor: the state list and the
 * monitor's own settings come from the subclass's preference screen.
 */
public abstract class ReportConfigActivity extends PluginConfigActivity {
}
