public class SlotCanvas extends FormScreen { public SlotCanvas(String t, Style s){super(t,s);} }
