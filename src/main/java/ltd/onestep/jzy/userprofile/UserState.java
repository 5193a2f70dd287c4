package ltd.onestep.jzy.userprofile;

public class UserState {
}
