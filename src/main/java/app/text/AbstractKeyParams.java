package app.text;

// ########## CLASS AbstractKeyParams ######################################
public abstract class AbstractKeyParams extends ArrayHolder
	{ }
