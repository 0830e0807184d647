public class MessageForm extends FormScreen { public MessageForm(String t, Style s){super(t,s);} }
