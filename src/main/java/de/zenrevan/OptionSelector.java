/*
 * Tracks which entry of an immutable option list is chosen, held as a position in that list. The
 * position can be set from a number (setIndex, handle), from an option's ordinal (select,
 * ofSelected) or from a label (process), and any out-of-range or unmatched value falls back to 0.
 * describe writes the position as text, which handle parses back.
 */
package de.zenrevan;

public final class OptionSelector extends Processor {
	private static final boolean $assertionsDisabled;
	public final ImmutableArray options;
	public int index;

	@Override
	public String describe() {
		String result = Integer.toString(getIndex());
		return result;
	}

	@Override
	public void handle(String value) throws Processor.ParseError {
		int i = -1;
		try {
			// A non-number raises PARSE_ENUMI; an out-of-range number is no error and silently
			// selects 0.
			i = Integer.parseInt(value);
			setIndex(i);
		} catch (NumberFormatException err) {
			throw Processor.ParseError.ParseErrorCode.PARSE_ENUMI.withCause(err);
		}
	}

	@Override
	public String getDescription() {
		return getSelected().getLabel();
	}

	@Override
	public void process(String name) {
		int i;
		// Searches from the end, so with duplicate labels the last match wins; no match selects 0.
		for (i = options.size() - 1; i >= 0; i--) {
			Option option = (Option) options.get(i);
			if (option.getLabel().equals(name)) {
				index = i;
				return;
			}
		}
		index = 0;
	}

	public static OptionSelector of(ImmutableArray choices) {
		return new OptionSelector(choices);
	}

	public static OptionSelector ofSelected(ImmutableArray choices, Option option) {
		OptionSelector selector = of(choices);
		boolean assertionsEnabled = !$assertionsDisabled;
		try {
			// The ordinal is used directly as the position in choices, so the list must be in
			// ordinal order.
			selector.setIndex(option.ordinal());
		} catch (Throwable t) {
			if (assertionsEnabled) {
				throw new AssertionError();
			}
		}
		return selector;
	}

	public void select(Option option) {
		if (option != null) {
			setIndex(option.ordinal());
		} else {
			index = 0;
		}
	}

	public boolean setIndex(int ord) {
		// Example: with 3 options, both 3 and -1 reset the index to 0 and return false.
		if (ord < 0 || ord >= options.size()) {
			index = 0;
			return false;
		}
		index = ord;
		return true;
	}

	public Option getSelected() {
		if (options == null) {
			return null;
		}
		return (Option) options.get(getIndex());
	}

	public String getSelectedDescription() {
		int ordinal = getIndex();
		Option option = (Option) options.get(ordinal);
		return option.getDescription();
	}

	public int getIndex() {
		return index;
	}

	@Override
	public String toString() {
		return getSelectedDescription();
	}

	static {
		$assertionsDisabled = true;
	}

	public OptionSelector(ImmutableArray choices) {
		if (!$assertionsDisabled && choices == null) {
			throw new AssertionError();
		}
		options = choices;
		index = 0;
	}

	public static interface Option {
		int ordinal();

		String getLabel();

		String getDescription();
	}

}
