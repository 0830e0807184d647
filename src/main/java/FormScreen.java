public class FormScreen extends BaseScreen2 { public FormScreen(String t, Style s){super(t,s,true);} public String buildName(){return "form";} }
