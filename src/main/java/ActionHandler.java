/**
 * Base for prioritized handlers; subclasses implement process(context) and update().
 */
abstract class ActionHandler extends Linkable {

   int priority;

   abstract int process(ActionContext context);

   abstract void update();

   public ActionHandler() {
   }

}
