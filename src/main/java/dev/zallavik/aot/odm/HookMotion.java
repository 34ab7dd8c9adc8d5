package dev.zallavik.aot.odm;

import net.minecraft.world.phys.Vec3;

/**
 * Aerial steering and grapple motor for the O.D.M. hooks.
 */
public final class HookMotion {

    private Vec3 previousTarget;
    private double length;
    /** Motor boost; rises gradually while the motor runs and decays otherwise. */
    private double boost;

    /** Current hook-shot ascent. Climbing must ramp, then softly brake when unused. */
    private double ascent;

    private int previousCount;
    private int doubleTicks;
    private Vec3 momentum = Vec3.ZERO;
    /** Last hooked velocity, carried over when dropping from two hooks to one. */
    private Vec3 transitionVelocity = Vec3.ZERO;
    private int residualTicks = HookTuning.RESIDUAL_TICKS;

    public double length() {
        return length;
    }

    public double boost() {
        return boost;
    }

    /** Suppresses every motorized hook force while retaining an ordinary pendulum. */
    public void stopMotor() {
        // length and previousTarget are kept, so the rope still swings as a pendulum.
        ascent = 0;
        boost = 0;
        doubleTicks = 0;
    }

    public void reel(double blocks) {
        if (length > 0) {
            // length 0 means no rope since reset, so reeling does nothing then.
            length = Math.max(HookTuning.MIN_LENGTH, length - blocks);
        }
    }

    /** Scale applied to the motor's pull and orbit forces. */
    public double motorScale = 1.0;

    public void reset() {
        previousTarget = null;
        ascent = 0;
        boost = 0;
        length = 0;
        doubleTicks = 0;
        previousCount = 0;
        momentum = Vec3.ZERO;
        transitionVelocity = Vec3.ZERO;
        residualTicks = HookTuning.RESIDUAL_TICKS;
    }

    /** Steps without back input and without a look direction. */
    public Vec3 step(
            Vec3 feet,
            Vec3 velocity,
            Vec3 target,
            int hooks,
            boolean motorActive,
            boolean grounded,
            boolean left,
            boolean right,
            boolean forward) {
        // A null look selects the anchor-relative steer overload.
        return step(feet, velocity, target, hooks, motorActive, grounded, left, right,
                forward, false, null);
    }

    public Vec3 step(
            Vec3 feet,
            Vec3 velocity,
            Vec3 target,
            int hooks,
            boolean motorActive,
            boolean grounded,
            boolean left,
            boolean right,
            boolean forward,
            boolean back,
            Vec3 look) {
        // At 0.0588 up per motor tick boost reaches 1 in 18 ticks; at 0.0125 down it fully decays
        // in 80 ticks.
        boost = Math.clamp(boost + (motorActive ? HookTuning.BOOST_RISE : -HookTuning.BOOST_FALL), 0, 1);
        if (grounded) {
            momentum = Vec3.ZERO;
            residualTicks = HookTuning.RESIDUAL_TICKS;
            boost = 0;
        }
        if (hooks == 0 || target == null) {
            Vec3 released = velocity;
            // After release, keep pushing with a fading share of the last hooked horizontal momentum.
            if (!grounded && residualTicks < HookTuning.RESIDUAL_TICKS) {
                double weight = 1.0 - residualTicks / (double) HookTuning.RESIDUAL_TICKS;
                released = released.add(
                        momentum.x * HookTuning.RESIDUAL_FORCE * weight,
                        0.0,
                        momentum.z * HookTuning.RESIDUAL_FORCE * weight);
                residualTicks++;
            }
            previousTarget = null;
            doubleTicks = 0;
            previousCount = 0;
            ascent = 0;
            return released;
        }

        double range = feet.distanceTo(target);
        // A target moving more than 3 blocks counts as a new anchor.
        if (previousTarget == null || previousTarget.distanceTo(target) > HookTuning.TARGET_RESET_DISTANCE) {
            // A new anchor starts the rope at the current distance.
            length = Math.max(HookTuning.MIN_LENGTH, range);
        }
        // Zero on a new anchor or a change of hook count, so a jump in target is not read as
        // anchor motion.
        Vec3 anchorVelocity = previousTarget == null || previousCount != hooks
                || previousTarget.distanceTo(target) > HookTuning.TARGET_RESET_DISTANCE
                ? Vec3.ZERO : target.subtract(previousTarget);
        previousTarget = target;
        Vec3 next;
        if (!motorActive) {
            // While passive, the rope can only shorten toward the current distance and never
            // lengthens.
            length = Math.max(HookTuning.MIN_LENGTH, Math.min(length, range));
            if (grounded && velocity.y < 0) {
                // On the ground, drop downward velocity before the rope constraint.
                velocity = new Vec3(velocity.x, 0, velocity.z);
            }
            // Passive swing: retain speed, steer while airborne, then hold the rope length
            // relative to the moving anchor.
            Vec3 passiveVelocity = grounded ? velocity : velocity.scale(HookTuning.PASSIVE_RETENTION);
            Vec3 steered = grounded ? passiveVelocity : passiveVelocity.add(look == null
                    ? steer(target.subtract(feet), passiveVelocity, left, right, forward)
                    : steer(look, left, right, forward, back));
            // The rope is constrained in the anchor's frame: anchor velocity is removed, the
            // length is held, then the velocity is added back.
            next = drag(OdmPhysics.constrain(
                    feet,
                    target,
                    steered.subtract(anchorVelocity),
                    length)
                    .add(anchorVelocity), HookTuning.PASSIVE_DRAG);
            if (!grounded) {
                next = softCap(next, HookTuning.SOFT_CAP_PASSIVE_DRAG);
            }
            ascent = Math.max(0, ascent - HookTuning.ASCENT_RAMP);
            doubleTicks = 0;
        } else {
            // While the motor runs, length tracks the distance, so switching the motor off starts
            // the pendulum from where the player is.
            length = Math.max(HookTuning.MIN_LENGTH, range);
            // Motor: pull toward the anchor, plus an orbital force from left/right input and ascent.
            Vec3 direction = target.subtract(feet).normalize();
            double boostEffect = boost > HookTuning.BOOST_FORCE_THRESHOLD ? boost : 0.0;
            // Ascent ramps up while holding forward in the air and brakes otherwise.
            ascent = Math.clamp(ascent + (forward && !grounded ? HookTuning.ASCENT_RAMP : -HookTuning.ASCENT_RAMP), 0, 1);
            // A single hook toward a higher anchor keeps at least the full single pull while climbing.
            boolean verticalPull = hooks == 1 && feet.y < target.y
                    && (forward || ascent > 0.0);
            boolean lateral = left || right || ascent > 0;
            double force = HookTuning.ORBIT * (1.0 + HookTuning.ORBIT_BOOST * boostEffect)
                    * (hooks == 2 ? HookTuning.DOUBLE_ORBIT : 1);
            // Horizontal perpendicular to the rope; it is zero when the rope is vertical, hence
            // the x-axis fallback.
            Vec3 horizontal = new Vec3(-direction.z, 0.0, direction.x);
            if (horizontal.lengthSqr() < HookTuning.EPSILON) {
                horizontal = new Vec3(1.0, 0.0, 0.0);
            }
            horizontal = horizontal.normalize().scale(left ? -1 : right ? 1 : 0);
            // Up direction with its component along the rope removed, scaled by ascent.
            Vec3 vertical = new Vec3(0.0, 1.0, 0.0)
                    .subtract(direction.scale(direction.y)).scale(ascent);
            Vec3 controls = horizontal.add(vertical);
            // Keeps left/right combined with ascent from exceeding the full orbit force.
            if (controls.lengthSqr() > 1) {
                controls = controls.normalize();
            }
            Vec3 steering = controls.scale(force * motorScale);
            // Two hooks use DOUBLE_PULL (up to 1.5× with boost). One orbiting hook uses force ×
            // 1.8: 0.1224 with no boost, below SINGLE_PULL = 0.1409, and 0.306 at full boost.
            double driver = hooks == 2 ? HookTuning.DOUBLE_PULL * (1.0 + HookTuning.DOUBLE_BOOST * boostEffect)
                    : lateral ? force * HookTuning.ORBIT_PULL : HookTuning.SINGLE_PULL;
            Vec3 previous = velocity.scale(HookTuning.MOTOR_RETENTION);
            if (hooks == 2) {
                // With two hooks and no orbiting, the velocity is gradually blended toward its
                // component along the rope direction.
                if (previousCount != 2) {
                    doubleTicks = 0;
                }
                if (!lateral) {
                    // Reaches the full blend after DOUBLE_BLEND_TICKS = 40 ticks with two hooks.
                    double blend = Math.min(1, doubleTicks / (double) HookTuning.DOUBLE_BLEND_TICKS);
                    // Only the part along the rope toward the anchor is kept; motion away from it
                    // blends to zero.
                    Vec3 onto = direction.scale(Math.max(0, previous.dot(direction)));
                    previous = previous.scale(1 - blend).add(onto.scale(blend));
                }
                doubleTicks++;
                // No pull on the tick a second hook joins a single one.
                if (previousCount == 1) {
                    driver = 0.0;
                }
            } else if (previousCount == 2) {
                // Dropping from two hooks to one keeps the two-hook velocity with a weaker pull.
                previous = transitionVelocity.scale(HookTuning.MOTOR_RETENTION);
                driver *= HookTuning.DOUBLE_TO_SINGLE_PULL;
            }
            driver *= motorScale;
            if (verticalPull) {
                driver = Math.max(driver, HookTuning.SINGLE_PULL * motorScale);
            }
            // Extra lift toward an anchor above the feet.
            Vec3 pull = direction;
            if (feet.y < target.y) {
                pull = pull.add(0.0, HookTuning.LIFT * (1 + HookTuning.LIFT_BOOST * boostEffect), 0.0);
            }
            next = softCap(drag(previous.add(pull.scale(driver)).add(steering), HookTuning.MOTOR_DRAG), HookTuning.SOFT_CAP_MOTOR_DRAG);
        }
        // These must come after the branches, which read the previous tick's count.
        previousCount = hooks;
        transitionVelocity = next;
        // Grounded ticks leave momentum and residualTicks as reset above, so no carry-over starts
        // from the ground.
        if (!grounded) {
            momentum = next;
            residualTicks = 0;
        }
        return next;
    }

    /**
     * Passive steering around the anchor: left/right push along the tangent, forward pumps along
     * the current horizontal swing (or toward the anchor when barely moving).
     */
    static Vec3 steer(Vec3 direction, Vec3 velocity, boolean left, boolean right, boolean forward) {
        Vec3 horizontal = new Vec3(direction.x, 0.0, direction.z);
        Vec3 result = Vec3.ZERO;
        if (left || right) {
            Vec3 tangent = horizontal.lengthSqr() < HookTuning.EPSILON
                    ? new Vec3(1.0, 0.0, 0.0)
                    : new Vec3(-horizontal.z, 0.0, horizontal.x).normalize();
            result = result.add(tangent.scale((left ? -1 : 1) * HookTuning.PASSIVE_STEER));
        }
        if (forward) {
            Vec3 swing = new Vec3(velocity.x, 0.0, velocity.z);
            // Pumps along the swing only above 0.05 horizontal speed.
            Vec3 pump = swing.lengthSqr() > HookTuning.PASSIVE_PUMP_MIN_SPEED * HookTuning.PASSIVE_PUMP_MIN_SPEED
                    ? swing : horizontal;
            if (pump.lengthSqr() > HookTuning.EPSILON) {
                result = result.add(pump.normalize().scale(HookTuning.PASSIVE_PUMP));
            }
        }
        return result;
    }

    /** Planar keyboard steering: the basis comes from the look yaw only, so pitch does not
     * change it. */
    static Vec3 steer(Vec3 facing, boolean left, boolean right, boolean forward, boolean back) {
        Vec3 horizontal = new Vec3(facing.x, 0.0, facing.z);
        if (horizontal.lengthSqr() < HookTuning.EPSILON) {
            return Vec3.ZERO;
        }
        horizontal = horizontal.normalize();
        Vec3 strafe = new Vec3(-horizontal.z, 0.0, horizontal.x);
        Vec3 command = horizontal.scale((forward ? 1 : 0) - (back ? 1 : 0))
                .add(strafe.scale((right ? 1 : 0) - (left ? 1 : 0)));
        // Normalized so diagonals steer as strongly as a single key.
        return command.lengthSqr() < HookTuning.EPSILON ? Vec3.ZERO : command.normalize().scale(HookTuning.PASSIVE_STEER);
    }

    /**
     * Slows velocities above the speed cap, more strongly the further above it they are;
     * velocities at or under the cap are left unchanged.
     */
    public static Vec3 softCap(Vec3 velocity, double coefficient) {
        double excess = velocity.length() - HookTuning.SOFT_CAP;
        // For example, speed 3.5 with coefficient 0.15 gives excess 1 and a scale of 1/1.15, about
        // 3.04.
        return excess > 0 ? velocity.scale(1 / (1 + coefficient * excess)) : velocity;
    }

    /** Speed-dependent drag: faster motion bleeds more. */
    public static Vec3 drag(Vec3 velocity, double coefficient) {
        // For example, speed 1 with coefficient 0.02 is scaled by 1/1.02.
        return velocity.scale(1 / (1 + coefficient * velocity.length()));
    }
}
