package uz.ivenes.herobrine;

import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * The glowing eyes.
 *
 * Two text displays placed in front of the owner's face, positioned from the
 * body's own scale and yaw. When unlit their background is fully transparent.
 */
public final class Eyes {

    private final UUID left;
    private final UUID right;
    private final double height;  // eye height on an unscaled model
    private final double forward; // how far ahead of the body the plane of the face is
    private final double spread;  // center of an eye off the midline
    private boolean lit;
    private Color color;

    private Eyes(UUID left, UUID right, double height, double forward, double spread) {
        this.left = left;
        this.right = right;
        this.height = height;
        this.forward = forward;
        this.spread = spread;
    }

    /* ---- spawning -------------------------------------------------------- */

    /* Offsets in blocks for an unscaled player model and an iron golem. */

    public static Eyes forPlayerModel(HerobrinePlugin plugin, LivingEntity owner) {
        return create(plugin, owner, 1.565, 0.255, 0.095, 0.075f);
    }

    public static Eyes forGolem(HerobrinePlugin plugin, LivingEntity owner) {
        return create(plugin, owner, 2.33, 0.39, 0.12, 0.085f);
    }

    private static Eyes create(HerobrinePlugin plugin, LivingEntity owner, double height,
                               double forward, double spread, float size) {
        World w = owner.getWorld();
        UUID[] ids = new UUID[2];
        for (int i = 0; i < 2; i++) {
            TextDisplay d = w.spawn(owner.getLocation(), TextDisplay.class, t -> {
                // Not saved with the chunk, so eyes do not outlive an unload or a restart and have
                // to be spawned again.
                t.setPersistent(false);
                t.setText(" "); // a blank cell; only the background shows
                t.setBillboard(Display.Billboard.FIXED);
                // Full block and sky light, so the eyes look the same in the dark as in daylight.
                t.setBrightness(new Display.Brightness(15, 15));
                t.setShadowed(false);
                t.setSeeThrough(false);
                t.setDefaultBackground(false);
                // Starts transparent to match lit == false.
                t.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
                // Each per-tick teleport is interpolated over one tick, so the eyes glide instead
                // of jumping.
                t.setTeleportDuration(1);
                t.setViewRange(1.5f);
                /* Scale the blank cell into the eye's plate. */
                t.setTransformation(new Transformation(new Vector3f(),
                        new AxisAngle4f(), new Vector3f(size * 4, size * 3, 1f), new AxisAngle4f()));
                // The owner's UUID, not a group id, is stored under the group key.
                plugin.keys().tag(t, Keys.ROLE_EYE, owner.getUniqueId());
            });
            ids[i] = d.getUniqueId();
        }
        Eyes eyes = new Eyes(ids[0], ids[1], height, forward, spread);
        // The colour is read once here, so a config reload does not recolour existing eyes.
        eyes.color = plugin.eyeColor();
        eyes.follow(owner);
        return eyes;
    }

    /* ---- every tick ------------------------------------------------------ */

    /** Moves both eyes to the owner's current face position. */
    public void follow(LivingEntity owner) {
        Location base = owner.getLocation();
        float yaw = base.getYaw();
        // Bodies without a SCALE attribute are treated as unscaled (1.0).
        double scale = owner.getAttribute(Attribute.SCALE) != null
                ? owner.getAttribute(Attribute.SCALE).getValue() : 1.0;

        /* The body's front ignores pitch: the face looks where the feet walk. */
        Vector look = new Vector(-Math.sin(Math.toRadians(yaw)), 0, Math.cos(Math.toRadians(yaw)));
        // look turned a quarter turn in the horizontal plane. For yaw 0, side is (1, 0, 0).
        Vector side = new Vector(look.getZ(), 0, -look.getX());

        place(left, base, look, side, -1, yaw, scale, owner.getWorld());
        place(right, base, look, side, 1, yaw, scale, owner.getWorld());
    }

    private void place(UUID id, Location base, Vector look, Vector side, int sign,
                       float yaw, double scale, World w) {
        Entity e = w.getEntity(id);
        // A display that is missing or not loaded is skipped without error.
        if (!(e instanceof TextDisplay d)) {
            return;
        }
        // The offsets scale with the body, but the small fixed nudges do not. The sideways -0.04
        // shifts both eyes the same way. At scale 1 on the player model this gives -0.135 and
        // 0.055 sideways, 0.265 forward and 1.535 up.
        Location at = base.clone()
                .add(look.clone().multiply(forward * scale + 0.01))
                .add(side.clone().multiply(sign * spread * scale - 0.04))
                .add(0, height * scale - 0.03, 0);
        // With a FIXED billboard the display faces along its own yaw, so it copies the body's yaw
        // and stays upright.
        at.setYaw(yaw);
        at.setPitch(0);
        d.teleport(at);
    }

    public void setLit(World w, boolean on) {
        // Skips the work when the state is unchanged, so calling this every tick only touches the
        // displays on a change.
        if (on == lit) {
            return;
        }
        lit = on;
        Color c = on ? Color.fromARGB(255, color.getRed(), color.getGreen(), color.getBlue())
                : Color.fromARGB(0, 0, 0, 0);
        for (UUID id : new UUID[]{left, right}) {
            Entity e = w.getEntity(id);
            if (e instanceof TextDisplay d) {
                d.setBackgroundColor(c);
                d.setGlowing(on); // gives it a glowing outline of its own
                d.setGlowColorOverride(on ? color : null);
            }
        }
    }

    public boolean isLit() {
        return lit;
    }

    public void remove(World w) {
        // Only displays in the given world are removed. Eyes left in another world stay.
        for (UUID id : new UUID[]{left, right}) {
            Entity e = w.getEntity(id);
            if (e != null) {
                e.remove();
            }
        }
    }
}
